/*
 * Carries the target wallet ID and an amount counted in whole cents.
 */
package za.co.evberia.pay.lib.data.message

data class TransferRequest(
    val toWalletId: String,
    val amountInCents: Long
)
