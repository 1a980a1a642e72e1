/*
 * Mirrors a wallet as it appears in a message and maps it field for field onto the domain Wallet
 * of the same name.
 */
package za.co.evberia.pay.lib.data.message

data class Wallet(
    val walletID: String,
    val cardID: String?,
    val last4CardDigits: String?,
    val availableBalance: Long,
    val actualBalance: Long,
    val accountReference: String
) {
    /**
     * Arguments are passed by position, so their order must match the domain Wallet constructor,
     * and the nullable card fields pass through unchanged.
     */
    fun toModel(): za.co.evberia.pay.lib.domain.model.Wallet{
        return za.co.evberia.pay.lib.domain.model.Wallet(
                walletID,
                cardID,
                last4CardDigits,
                availableBalance,
                actualBalance,
                accountReference
            )
    }
}
