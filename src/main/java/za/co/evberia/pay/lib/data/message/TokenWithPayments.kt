/*
 * Groups one token with its payments; it is internal, so only this module can see it.
 */
package za.co.evberia.pay.lib.data.message

internal data class TokenWithPayments(
    val token: Token,
    val payments: List<Payment>,
)
