/*
 * Pairs a Wallet with a list of WalletTransaction entries rather than Transaction records.
 */
package za.co.evberia.pay.lib.data.message

data class GetWalletTransactions(
    val wallet: Wallet,
    val transactions: List<WalletTransaction>
)
