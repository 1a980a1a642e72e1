/*
 * Shows three amount buttons and a next button from an inflated layout, and keeps at most one of
 * them looking selected. Titles come from XML attributes at construction or from the title setters
 * later. Every access goes through findViewById on the inflated children, so no views are cached.
 * Taps do nothing until setOnClick is called: each touch handler then runs its callback, then
 * deselectAllButtons, then marks its own button as pressed, so the pressed state serves as the
 * selection marker.
 */
package za.co.evberia.pay.lib.presentation.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import za.co.evberia.pay.lib.R

class EvberiaAmountButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.evberia_view__amount_buttons, this, true)

        // With no XML attributes the buttons keep the text the layout gives them; with attributes,
        // a title left unset yields null and clears that button's text.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.EvberiaAmountButtonView, defStyleAttr, 0
            )

            try {
                val buttonOne = findViewById<AppCompatButton>(R.id.evberia_gb_1)
                buttonOne.text = a.getString(R.styleable.EvberiaAmountButtonView_buttonOneTitle)

                val buttonTwo = findViewById<AppCompatButton>(R.id.evberia_gb_2)
                buttonTwo.text = a.getString(R.styleable.EvberiaAmountButtonView_buttonTwoTitle)

                val buttonThree = findViewById<AppCompatButton>(R.id.evberia_gb_3)
                buttonThree.text = a.getString(R.styleable.EvberiaAmountButtonView_buttonThreeTitle)
            } finally {
                // Recycled in finally so the typed array is released even if a lookup or
                // assignment throws.
                a.recycle()
            }
        }
    }

    /**
     * The title setters can be called at any time after construction and overwrite the XML title;
     * passing null clears the text.
     */
    fun setButtonOneTitle(title: String?) {
        val buttonOne = findViewById<AppCompatButton>(R.id.evberia_gb_1)
        buttonOne.text = title
    }

    fun setButtonTwoTitle(title: String?) {
        val buttonTwo = findViewById<AppCompatButton>(R.id.evberia_gb_2)
        buttonTwo.text = title
    }

    fun setButtonThreeTitle(title: String?) {
        val buttonThree = findViewById<AppCompatButton>(R.id.evberia_gb_3)
        buttonThree.text = title
    }

    /**
     * Each call replaces the earlier touch listeners. Every listener returns true for all events,
     * so the buttons' own touch handling never runs: no click listeners fire, and the ACTION_UP
     * that would normally clear the pressed state is swallowed, which keeps the chosen button
     * pressed.
     */
    fun setOnClick(onButtonOne: () -> Unit, onButtonTwo: () -> Unit, onButtonThree: () -> Unit, onButtonNext: () -> Unit) {
        val buttonOne = findViewById<AppCompatButton>(R.id.evberia_gb_1)
        buttonOne.setOnTouchListener(object: OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only ACTION_DOWN selects; moves, ups and cancels are consumed without effect, so
                // dragging a finger off the button still leaves it selected.
                if (event.actionMasked != MotionEvent.ACTION_DOWN) return true
                // The callback runs before the selection is redrawn, so while it runs the
                // previously selected button is still pressed.
                onButtonOne()
                deselectAllButtons()
                val buttonOne = findViewById<AppCompatButton>(R.id.evberia_gb_1)
                buttonOne.isPressed = true
                return true
            }
        })
        buttonOne.setOnFocusChangeListener(object: OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                Log.d("LASER", "Boolean => $hasFocus")
            }

        })

        val buttonTwo = findViewById<AppCompatButton>(R.id.evberia_gb_2)
        buttonTwo.setOnTouchListener(object: OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.actionMasked != MotionEvent.ACTION_DOWN) return true
                onButtonTwo()
                deselectAllButtons()
                val buttonTwo = findViewById<AppCompatButton>(R.id.evberia_gb_2)
                buttonTwo.isPressed = true
                return true
            }
        })

        val buttonThree = findViewById<AppCompatButton>(R.id.evberia_gb_3)
        buttonThree.setOnTouchListener(object: OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.actionMasked != MotionEvent.ACTION_DOWN) return true
                onButtonThree()
                deselectAllButtons()
                val buttonThree = findViewById<AppCompatButton>(R.id.evberia_gb_3)
                buttonThree.isPressed = true
                return true
            }
        })

        val buttonNext = findViewById<AppCompatButton>(R.id.evberia_gb_4)
        buttonNext.setOnTouchListener(object: OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.actionMasked != MotionEvent.ACTION_DOWN) return true
                onButtonNext()
                deselectAllButtons()
                val buttonNext = findViewById<AppCompatButton>(R.id.evberia_gb_4)
                buttonNext.isPressed = true
                return true
            }
        })
    }

    /**
     * Clears pressed on all four buttons, the next button included, so a caller can drop the
     * current selection; the touch handlers rely on this to keep only one button pressed.
     */
    fun deselectAllButtons() {
        var button = findViewById<AppCompatButton>(R.id.evberia_gb_1)
        button.isPressed = false

        button = findViewById(R.id.evberia_gb_2)
        button.isPressed = false

        button = findViewById(R.id.evberia_gb_3)
        button.isPressed = false

        button = findViewById(R.id.evberia_gb_4)
        button.isPressed = false
    }
}
