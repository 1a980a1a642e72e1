/*
 * Keeps its own copy of the wallet transactions and renders each one by inflating the transaction
 * item layout into a TransactionViewHolder, bound with the adapter's context. New lists arrive
 * through updatePendingPayments, which diffs them against the current copy so RecyclerView gets
 * per-item change notifications instead of a full refresh.
 */
package za.co.evberia.pay.lib.presentation.scene.statement

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.model.WalletTransaction

internal class AdapterTransactions constructor(private val context: Context) : RecyclerView.Adapter<TransactionViewHolder>() {

    private val transactions = mutableListOf<WalletTransaction>()

    fun updatePendingPayments(transactions: List<WalletTransaction>) {
        // The diff must be computed before the backing list is cleared, because the callback holds
        // a reference to this.transactions and reads it during calculateDiff.
        val differences = DiffUtil.calculateDiff(TransactionListDiffUtil(this.transactions, transactions))
        this.transactions.clear()
        this.transactions.addAll(transactions)
        // Updates are dispatched only after the list is replaced, so any rebinds they trigger read
        // the new items.
        differences.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TransactionViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.evberia_item__transaction, parent, false) as ViewGroup
    )

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) =
        holder.bind(context, transactions[position])

    override fun getItemCount() = transactions.size

}
