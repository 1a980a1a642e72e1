/*
 * Holds a merchant ID, a payment reference and a Long amount for a new payment.
 */
package za.co.evberia.pay.lib.data.message

data class NewPayment(
    val merchantID: String,
    val reference: String,
    val amount: Long
)
