/*
 * Holds a transfer reply's wallet and transactions, and toModel converts both into one domain
 * Transfer.
 */
package za.co.evberia.pay.lib.data.message

import za.co.evberia.pay.lib.domain.model.Transfer

data class TransferResponse(
    val wallet: Wallet,
    val transactions: List<Transaction>
) {
    fun toModel(): Transfer {
        return Transfer(wallet = this.wallet.toModel(), transactions = this.transactions.map { it.toModel() })
    }
}
