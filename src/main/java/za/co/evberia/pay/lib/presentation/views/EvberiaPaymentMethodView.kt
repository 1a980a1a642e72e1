/*
 * Shows a card option and an Ozow option from an inflated layout and lets the host set the card
 * label and a click action for each option. The card label has three writers, the XML attribute,
 * setCardOptionTitle and the two last-four methods, and whichever ran last decides the text.
 */
package za.co.evberia.pay.lib.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import za.co.evberia.pay.lib.R

class EvberiaPaymentMethodView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.evberia_view__payment_methods, this, true)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.EvberiaPaymentMethodView, defStyleAttr, 0
            )

            try {
                val cardLabel = findViewById<TextView>(R.id.evberia_card_text)
                cardLabel.text = a.getString(R.styleable.EvberiaPaymentMethodView_cardOptionTitle)
            } finally {
                a.recycle()
            }
        }
    }

    fun setCardOptionTitle(title: String?) {
        val cardOptionTx = findViewById<TextView>(R.id.evberia_card_text)
        cardOptionTx.text = title
    }

    /**
     * Each call replaces the option's earlier click listener, so only the latest function runs.
     */
    fun setCardOnClick(fn: () -> Unit) {
        val cardOption = findViewById<LinearLayout>(R.id.evberia_card_option)
        cardOption.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View) {
                fn()
            }

        })
    }

    fun setOzowOnClick(fn: () -> Unit) {
        val ozowOption = findViewById<LinearLayout>(R.id.evberia_ozow_option)
        ozowOption.setOnClickListener(object: OnClickListener{
            override fun onClick(v: View) {
                fn()
            }

        })
    }

    /**
     * Fills the card text from a format string resource with lastFour as its argument; the string
     * is inserted as given, with no length check.
     */
    fun setLastFourCardDigits(lastFour: String) {
        val cardTx = findViewById<TextView>(R.id.evberia_card_text)
        cardTx.text = context.getString(R.string.evberia_text_card_short, lastFour)
    }

    /**
     * Swaps in the plain card text, which also discards any title set earlier.
     */
    fun removeLastFourCardDigits() {
        val cardTx = findViewById<TextView>(R.id.evberia_card_text)
        cardTx.text = context.getString(R.string.evberia_text_card_plain)
    }
}
