/*
 * Carries only a merchant's name, with data-class equality and copy.
 */
package za.co.evberia.pay.lib.domain.model

data class Merchant(val merchantName: String)
