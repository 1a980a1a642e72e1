/*
 * Tells DiffUtil how the old and new transaction lists differ. Two rows count as equal when their
 * reference, amount, date-time, transaction type and debit flag all match.
 */
package za.co.evberia.pay.lib.presentation.scene.statement

import androidx.recyclerview.widget.DiffUtil
import za.co.evberia.pay.lib.domain.model.WalletTransaction

internal class TransactionListDiffUtil constructor(
    private val oldTransactions: List<WalletTransaction>,
    private val newTransactions: List<WalletTransaction>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldTransactions.size

    override fun getNewListSize() = newTransactions.size

    /**
     * With no separate id, an item is the same only if every compared field matches. An edited
     * transaction therefore appears as a removal plus an insertion, not as a change.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        areContentsTheSame(oldItemPosition, newItemPosition)


    /**
     * Fields outside these five are ignored, so a change only in them triggers no rebind.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldPayment = oldTransactions[oldItemPosition]
        val newPayment = newTransactions[newItemPosition]
        return oldPayment.reference == newPayment.reference &&
                oldPayment.amount == newPayment.amount &&
                oldPayment.dateTime == newPayment.dateTime &&
                oldPayment.transactionType == newPayment.transactionType &&
                oldPayment.isDebit == newPayment.isDebit
    }

}
