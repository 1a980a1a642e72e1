/*
 * Draws a row of step dots and highlights the current one. The first child of the inflated layout
 * holds the dots as ImageViews. setTabCount hides the dots past the count, and setActiveTab
 * retints and resizes them, with activeTab and tabCount shared between the two. XML attributes
 * supply the colours, the count and the starting tab, and activateNextTab or activatePrevTab move
 * one step within 1..tabCount.
 */
package za.co.evberia.pay.lib.presentation.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import za.co.evberia.pay.lib.R

class EvberiaTabIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Sizes are in pixels; the active dot uses the enlarged size and the others the standard one,
     * for width, height and both side margins.
     */
    private val enlargedSize = resources.getDimensionPixelSize(R.dimen.evberia_tab_indicator_enlarged_size).toInt()
    private val standardSize = resources.getDimensionPixelSize(R.dimen.evberia_tab_indicator_size).toInt()

    /**
     * These stay 0 until the XML attributes are read; a view built without attributes keeps 0 for
     * every colour and both counters.
     */
    private var activeColor = 0
    private var disabledColor = 0
    private var standardColor = 0
    private var activeTab = 0
    private var tabCount = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.evberia_view__tab_indicator, this, true)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs, R.styleable.EvberiaTabIndicator, defStyleAttr, 0
            )

            try {
                activeColor = a.getColor(R.styleable.EvberiaTabIndicator_evberia_active_color,
                    ContextCompat.getColor(context, R.color.evberia_accent_standard))

                disabledColor = a.getColor(R.styleable.EvberiaTabIndicator_evberia_disabled_color,
                    ContextCompat.getColor(context, R.color.evberia_background_grey))

                standardColor = a.getColor(R.styleable.EvberiaTabIndicator_evberia_standard_color,
                    ContextCompat.getColor(context, R.color.evberia_accent_light))

                activeTab = a.getInt(R.styleable.EvberiaTabIndicator_evberia_active_tab, 0)

                tabCount = a.getInt(R.styleable.EvberiaTabIndicator_evberia_tab_count, 0)

                setTabCount(tabCount)
                setActiveTab(activeTab)
            } finally {
                a.recycle()
            }
        }
    }

    fun setTabCount(tabCount: Int) {
        this.tabCount = tabCount
        // Child 0 is the root inflated in init, and its children are the dots. For example, a
        // count of 3 with five dots leaves indices 0–2 visible and 3–4 GONE; a count of 0 or less
        // hides them all.
        val tabLayout = getChildAt(0) as ViewGroup
        for (i in 0 until tabLayout.childCount) {
            if (i < this.tabCount) {
                tabLayout.getChildAt(i).visibility = View.VISIBLE
            } else {
                tabLayout.getChildAt(i).visibility = View.GONE
            }
        }
    }

    // Tabs are numbered from 1; 0 means no tab is active.
    fun setActiveTab(activeTab: Int) {
        val tabLayout = getChildAt(0) as ViewGroup


        // The old dot goes back to standard size and is tinted standardColor when moving forward,
        // or disabledColor otherwise. For example, going from tab 2 to 3 tints dot 2 standardColor
        // and makes dot 3 enlarged and activeColor; going back from 3 to 2 tints dot 3
        // disabledColor.
        if (this.activeTab > 0) {
            val prevTabView = (tabLayout.getChildAt(this.activeTab - 1)) as ImageView
            ImageViewCompat.setImageTintList(prevTabView,
                ColorStateList.valueOf(if (this.activeTab < activeTab) standardColor else disabledColor))

            val params = LayoutParams(standardSize, standardSize)
            params.marginStart = standardSize
            params.marginEnd = standardSize
            prevTabView.layoutParams = params
            prevTabView.layoutParams
        }

        // An out-of-range value only resets the old dot above; activeTab keeps its previous
        // number, so next and previous steps continue from there.
        if (activeTab >= 1 && activeTab <= tabCount) {
            val currentTabView = (tabLayout.getChildAt(activeTab - 1)) as ImageView
            ImageViewCompat.setImageTintList(currentTabView, ColorStateList.valueOf(activeColor))

            val params = LayoutParams(enlargedSize, enlargedSize)
            params.marginStart = enlargedSize
            params.marginEnd = enlargedSize
            currentTabView.layoutParams = params

            this.activeTab = activeTab
        }
    }

    /**
     * Stops at tabCount, so calls past the last tab do nothing.
     */
    fun activateNextTab() {
        if (activeTab < tabCount) {
            setActiveTab(activeTab + 1)
        }
    }

    /**
     * Stops at tab 1; stepping back never returns to 0, the no-tab state.
     */
    fun activatePrevTab() {
        if (activeTab > 1) {
            setActiveTab(activeTab - 1)
        }
    }

}
