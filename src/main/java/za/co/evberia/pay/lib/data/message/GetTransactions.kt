/*
 * Pairs a Wallet with a list of Transaction records in one message.
 */
package za.co.evberia.pay.lib.data.message

data class GetTransactions(
    val wallet: Wallet,
    val transactions: List<Transaction>
)
