/*
 * Asks for a top-up by amount code, card ID and amount.
 */
package za.co.evberia.pay.lib.data.message

data class TopupWithCard(
    val topupAmountCode: Int,
    val cardID: String,
    val amount: Long
)
