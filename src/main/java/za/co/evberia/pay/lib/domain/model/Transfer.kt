/*
 * Bundles one Wallet together with its list of Transaction records in a single value.
 */
package za.co.evberia.pay.lib.domain.model

data class Transfer(
    val wallet: Wallet,
    val transactions: List<Transaction>
)
