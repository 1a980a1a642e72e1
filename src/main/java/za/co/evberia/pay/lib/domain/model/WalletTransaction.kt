/*
 * Holds one mobile-wallet transaction; the private integer type code is turned into a
 * TransactionType once, at construction.
 */
package za.co.evberia.pay.lib.domain.model

/**
 * WalletTransaction from a mobile wallet
 */
data class WalletTransaction(
    val reference: String,
    val amount: Long,
    val dateTime: String,
    val isDebit: Boolean,
    private val type: Int
){
    enum class TransactionType(val value: Int) {
        TRANSACTION(0),
        TOPUP(1),
        FEE(2);

        companion object {
            @JvmStatic
            fun fromValue(value: Int) = when(value)
            {
                // Codes other than 0 and 1, such as 2, 7 or -1, all become FEE.
                0 -> TRANSACTION
                1 -> TOPUP
                else -> FEE
            }
        }
    }

    val transactionType: TransactionType = TransactionType.fromValue(type)
}
