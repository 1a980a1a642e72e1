/*
 * Plain value record whose amount is a Double and whose type is an Int code.
 */
package za.co.evberia.pay.lib.domain.model

data class Transaction(
    val reference: String,
    val amount: Double,
    val dateTime: String,
    val type: Int
)
