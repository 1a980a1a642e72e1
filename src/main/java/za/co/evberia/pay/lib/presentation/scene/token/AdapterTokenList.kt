/*
 * Shows Token rows in a RecyclerView through ListAdapter, which diffs each submitted list with
 * TokenDiffCallback and rebinds only the rows that changed. Each bind fills the texts, fades a
 * disabled token, loads its picture through Picasso with a circle transform callback, and wires
 * the overflow button to a popup menu. A menu pick becomes a TokenMenuItem, which goes to the
 * caller's lambda together with the token the row held at its last bind.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.utils.PicassoUtils

/**
 * Lists the linked tokens; each row's overflow button opens a menu whose choice is reported to
 * onMenuItemClick with the row's token.
 */
class AdapterTokenList(
    private val context: Context,
    private val onMenuItemClick: (Token, TokenMenuItem) -> Unit
) : ListAdapter<Token, AdapterTokenList.TokenViewHolder>(TokenDiffCallback) {

    /**
     * The choices a row's menu can report. The caller's lambda decides what each one does.
     */
    enum class TokenMenuItem {
        EditProfile,
        EditDailyLimit,
        ViewPaymentHistory,
        ToggleEnabled
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
     * only so the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TokenViewHolder =
        TokenViewHolder(
            LayoutInflater.from(context).inflate(R.layout.evberia_item__token, parent, false)
        )

    override fun onBindViewHolder(holder: TokenViewHolder, position: Int) {
        // getItem reads the list last passed to submitList.
        holder.bind(getItem(position))
    }

    inner class TokenViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val image: ImageView = view.findViewById(R.id.evberia_item_token_image)
        private val name: TextView = view.findViewById(R.id.evberia_item_token_name)
        private val number: TextView = view.findViewById(R.id.evberia_item_token_number)
        private val dailyLimit: TextView = view.findViewById(R.id.evberia_item_token_daily_limit)
        private val menuButton: ImageButton = view.findViewById(R.id.evberia_item_token_menu)

        fun bind(token: Token) {
            name.text = token.name
            number.text = token.tokenHexLast6Digits
            dailyLimit.text = token.dailyLimit
            // Disabled tokens are shown faded: the row's views, as the list's item animator sets the row's own alpha.
            listOf(image, name, number, dailyLimit).forEach { it.alpha = if (token.enabled) 1f else 0.5f }

            // An empty URL loads the blank drawable directly, because Picasso rejects an empty
            // path.
            Picasso.get().run {
                if (token.tokenImageURL.isEmpty()) {
                    load(R.drawable.evberia_image_blank)
                } else {
                    load(token.tokenImageURL).placeholder(R.drawable.evberia_image_blank)
                }
            }.into(image, PicassoUtils.newCircleImageTransformCallback(image, context.resources))

            // The listener is reset on every bind, so a recycled row reports its current token,
            // not the one it showed before.
            menuButton.setOnClickListener { showMenu(it, token) }
        }

        private fun showMenu(anchor: View, token: Token) {
            PopupMenu(context, anchor).apply {
                inflate(R.menu.evberia_token_menu)
                // The toggle offers the opposite of the token's current state.
                menu.findItem(R.id.evberia_token_menu_toggle_enabled)
                    .setTitle(if (token.enabled) R.string.evberia_action_disable else R.string.evberia_action_enable)
                // The title is set each time the menu opens, so it follows the token's enabled
                // state at its last bind.
                setOnMenuItemClickListener { item ->
                    val choice = when (item.itemId) {
                        R.id.evberia_token_menu_edit_profile -> TokenMenuItem.EditProfile
                        R.id.evberia_token_menu_edit_daily_limit -> TokenMenuItem.EditDailyLimit
                        R.id.evberia_token_menu_payment_history -> TokenMenuItem.ViewPaymentHistory
                        R.id.evberia_token_menu_toggle_enabled -> TokenMenuItem.ToggleEnabled
                        else -> null
                    }
                    // An unknown item id gives null, so nothing reaches the caller.
                    choice?.let { onMenuItemClick(token, it) }
                    // Returns true only for the four known items, marking the click as handled;
                    // any other id returns false.
                    choice != null
                }
                show()
            }
        }
    }

    private object TokenDiffCallback : DiffUtil.ItemCallback<Token>() {
        /**
         * Rows match by tokenID, so a token whose fields changed keeps its row and is rebound in
         * place rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItem: Token, newItem: Token): Boolean =
            oldItem.tokenID == newItem.tokenID

        // Token is a data class, so this compares every field.
        override fun areContentsTheSame(oldItem: Token, newItem: Token): Boolean = oldItem == newItem
    }
}
