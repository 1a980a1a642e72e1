/*
 * Shows stored contacts in a RecyclerView, followed by one footer row that is always last, even
 * when there are no contacts. New lists arrive through updateContacts, which diffs them against
 * the current list so only changed rows update. getItemViewType tells contact rows and the footer
 * apart by position. Tapping a contact row passes its wallet ID and display name to the owner's
 * callback.
 */
package za.co.evberia.pay.lib.presentation.scene.transfer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.data.room.ContactEntity

/**
 * View type for the footer; contact rows get the adapter's default type 0, so the two never
 * collide.
 */
private const val FOOTER_VIEW = 1

class AdapterContacts(private val onContactSelect: (String, String) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val contacts = mutableListOf<ContactEntity>()

    fun updateContacts(contacts: List<ContactEntity>) {
        // The diff must be computed while this.contacts still holds the old rows, because the list
        // is cleared right after.
        val diffResult = DiffUtil.calculateDiff(ContactListDiffUtil(this.contacts, contacts))
        this.contacts.clear()
        this.contacts.addAll(contacts)
        // Dispatch comes after the swap, so the adapter already reports the new rows when
        // RecyclerView reacts.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            FOOTER_VIEW -> {
                val footerView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.evberia_item__footer, parent, false)
                FooterViewHolder(footerView)
            }
            else -> {
                val contactView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.evberia_item__contact, parent, false)
                ContactViewHolder(contactView)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContactViewHolder -> holder.bind(contacts[position])
            is FooterViewHolder -> {}
        }
    }

    override fun getItemCount(): Int {
        return this.contacts.size + 1 // +1 for the footer
    }

    /**
     * With 3 contacts, positions 0–2 are contacts and position 3 is the footer; with none,
     * position 0 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        // Return the footer view type at the last position
        return if (position == contacts.size) FOOTER_VIEW else super.getItemViewType(position)
    }

    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val name: TextView = view.findViewById(R.id.v_name)
        private val initials: TextView = view.findViewById(R.id.v_initials)

        /**
         * Set by bind, which RecyclerView calls before a row can be shown or clicked.
         */
        private lateinit var contact: ContactEntity

        init {
            view.setOnClickListener(this)
        }

        fun bind(contact: ContactEntity) {
            this.contact = contact
            this.name.text = contact.displayName
            // Needs a non-empty displayName, since first() throws on an empty string; "wallet"
            // shows "W".
            this.initials.text = contact.displayName.first().toString().toUpperCase()
        }

        override fun onClick(view: View) {
            onContactSelect.invoke(contact.walletID, contact.displayName)
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
