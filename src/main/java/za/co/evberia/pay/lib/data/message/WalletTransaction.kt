/*
 * Mirrors one wallet transaction from a message and copies it field for field into the domain
 * model.
 */
package za.co.evberia.pay.lib.data.message

data class WalletTransaction(
    val reference: String,
    val amount: Long,
    val dateTime: String,
    val isDebit: Boolean,
    val type: Int
) {
    /**
     * Positional arguments must keep the domain constructor's parameter order, and type passes on
     * as a raw Int.
     */
    fun toModel(): za.co.evberia.pay.lib.domain.model.WalletTransaction {
        return za.co.evberia.pay.lib.domain.model.WalletTransaction(
            reference, amount, dateTime, isDebit, type
        )
    }
}
