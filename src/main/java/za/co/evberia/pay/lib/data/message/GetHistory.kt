/*
 * Pairs a wallet with its payment list for the payment history reply.
 */
package za.co.evberia.pay.lib.data.message

internal data class GetHistory(
    val wallet: Wallet,
    val payments: List<Payment>
)
