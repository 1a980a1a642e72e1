/*
 * Tells DiffUtil how two payment lists differ. Rows are matched by paymentID, and a matched row
 * counts as changed only when its paidAt differs, so changes to other fields alone do not rebind
 * it.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import androidx.recyclerview.widget.DiffUtil
import za.co.evberia.pay.lib.domain.model.TokenPayment

class DiffUtilTokenPayment(
        private val oldPayments: List<TokenPayment>,
        private val newPayments: List<TokenPayment>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldPayments.size

    override fun getNewListSize(): Int = newPayments.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldPayments[oldItemPosition].paymentID == newPayments[newItemPosition].paymentID

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldPayments[oldItemPosition].let { old -> newPayments[newItemPosition].let { new -> old.paidAt == new.paidAt } }
}
