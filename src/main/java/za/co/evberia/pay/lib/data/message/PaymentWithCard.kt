/*
 * Pairs a payment ID with the ID of the card chosen to pay it.
 */
package za.co.evberia.pay.lib.data.message

internal data class PaymentWithCard(
    val paymentID: String,
    val cardID: String
) {
}
