/*
 * Shows a list of token payments in a RecyclerView. The adapter keeps its own copy of the
 * payments. updatePendingPayments diffs that copy against a new list with DiffUtilTokenPayment,
 * swaps the contents and sends only the resulting row changes. Each row is inflated in
 * onCreateViewHolder and filled by the holder's bind with the merchant name, the formatted amount
 * and the paid date.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.formatDate
import za.co.evberia.pay.lib.domain.model.TokenPayment
import za.co.evberia.pay.lib.utils.toCurrencyString

class AdapterTokenPaymentList : RecyclerView.Adapter<AdapterTokenPaymentList.PendingPaymentViewHolder>() {
    private val payments = mutableListOf<TokenPayment>()

    class PendingPaymentViewHolder(
            view: ViewGroup
    ) : RecyclerView.ViewHolder(view) {
        private val merchantNameText: TextView = view.findViewById(R.id.evberia_merchant_name)
        private val transactionDateText: TextView = view.findViewById(R.id.evberia_text_transaction_date)
        private val amountText: TextView = view.findViewById(R.id.evberia_text_transaction_amount)

        private var paymentID: String? = null

        fun bind(payment: TokenPayment) {
            merchantNameText.text = payment.merchantName
            amountText.text = payment.amount.toCurrencyString()
            transactionDateText.text = payment.paidAt?.formatDate()

            paymentID = payment.paymentID
        }
    }

    fun updatePendingPayments(payments: List<TokenPayment>) {
        // The diff must run before clear, because the callback holds this same list object as its
        // old list. Clearing first would diff against an empty list.
        val result = DiffUtil.calculateDiff(DiffUtilTokenPayment(this.payments, payments))
        this.payments.clear()
        this.payments.addAll(payments)
        // This is dispatched only after the list holds the new items, so getItemCount and
        // onBindViewHolder already see the new data.
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingPaymentViewHolder {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.evberia_item__token_payment, parent, false)
                .let { PendingPaymentViewHolder(it as ViewGroup) }
    }

    override fun onBindViewHolder(holder: PendingPaymentViewHolder, position: Int) {
        holder.bind(payments[position])
    }

    override fun getItemCount(): Int = payments.size
}
