/*
 * Compares an old and a new contact list for RecyclerView's DiffUtil: rows match by contactID, and
 * a matched pair stays unchanged only while walletID, displayName, cellphone and email are equal.
 */
package za.co.evberia.pay.lib.presentation.scene.transfer

import androidx.recyclerview.widget.DiffUtil
import za.co.evberia.pay.lib.data.room.ContactEntity

class ContactListDiffUtil(
    private val oldContacts: List<ContactEntity>,
    private val newContacts: List<ContactEntity>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldContacts.size

    override fun getNewListSize(): Int = newContacts.size

    /**
     * Rows are matched by contactID, the entity's primary key.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldContacts[oldItemPosition].contactID == newContacts[newItemPosition].contactID

    /**
     * A row is redrawn when any field it holds differs.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldContacts[oldItemPosition]
        val new = newContacts[newItemPosition]
        // Kotlin's == is null-safe, so a field that is null on both sides counts as equal, and a
        // field that is null on one side only counts as changed.
        return old.walletID == new.walletID &&
            old.displayName == new.displayName &&
            old.cellphone == new.cellphone &&
            old.email == new.email
    }
}
