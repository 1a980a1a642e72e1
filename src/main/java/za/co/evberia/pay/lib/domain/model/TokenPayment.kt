/*
 * Plain value record for a payment; paidAt may be null, while createdAt may not.
 */
package za.co.evberia.pay.lib.domain.model

data class TokenPayment(
    val paymentID: String,
    val amount: Long,
    val createdAt: String,
    val paidAt: String?,
    val merchantName: String
)
