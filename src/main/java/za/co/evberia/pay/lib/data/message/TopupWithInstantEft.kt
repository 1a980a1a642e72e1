/*
 * Asks for an instant EFT top-up by amount code and amount; its properties keep their capitalised
 * names.
 */
package za.co.evberia.pay.lib.data.message

data class TopupWithInstantEft(
    val TopupAmountCode: Int,
    val Amount: Long
)
