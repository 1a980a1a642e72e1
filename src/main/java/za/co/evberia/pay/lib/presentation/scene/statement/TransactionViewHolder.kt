/*
 * Binds one wallet transaction to a statement list row. The constructor looks up the row's
 * reference, date and amount text views and its icon once. bind then fills them for each
 * transaction. Whether the transaction is a debit picks the amount prefix and one colour, which is
 * shared by the amount text and the icon tint.
 */
package za.co.evberia.pay.lib.presentation.scene.statement

import android.content.Context
import android.content.res.ColorStateList
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.formatDate
import za.co.evberia.pay.lib.domain.extensions.toCurrencyString
import za.co.evberia.pay.lib.domain.model.WalletTransaction

class TransactionViewHolder(view: ViewGroup) : RecyclerView.ViewHolder(view) {

    /**
     * Views
     */
    private val referenceText = view.findViewById<TextView>(R.id.evberia_text_reference)
    private val transactionDateText = view.findViewById<TextView>(R.id.evberia_text_transaction_date)
    private val amountText = view.findViewById<TextView>(R.id.evberia_text_transaction_amount)
    private val transactionIcon = view.findViewById<ImageView>(R.id.evberia_transaction_icon)

    /**
     * Bind transaction data to UI.
     * @param context The [Context].
     * @param transaction the [WalletTransaction].
     */
    fun bind(context: Context, transaction: WalletTransaction) {
        // Set text values.
        referenceText.text = transaction.reference.capitalize()
        transactionDateText.text = transaction.dateTime.formatDate()
        // Debits get the "R -" prefix and credits get "R ". The sign comes only from isDebit, so
        // amount is formatted as it is stored.
        amountText.text = if (transaction.isDebit) transaction.amount.toCurrencyString("R -") else transaction.amount.toCurrencyString("R ")

        // Set icon and colour.
        val color = if (transaction.isDebit) ContextCompat.getColor(context, R.color.evberia_danger_dark) else ContextCompat.getColor(context, R.color.evberia_success_dark)

        // Every branch sets an image, so a recycled row never keeps the previous transaction's
        // icon for these three types.
        when (transaction.transactionType) {
            WalletTransaction.TransactionType.TRANSACTION -> transactionIcon.setImageResource(R.drawable.evberia_ic_transaction)
            WalletTransaction.TransactionType.TOPUP -> transactionIcon.setImageResource(R.drawable.evberia_ic_topup)
            WalletTransaction.TransactionType.FEE -> transactionIcon.setImageResource(R.drawable.evberia_ic_fee)
        }
        // The tint is applied after the image is set and uses the same danger or success colour as
        // the amount text.
        ImageViewCompat.setImageTintList(transactionIcon, ColorStateList.valueOf(color))
        amountText.setTextColor(color)
    }
}
