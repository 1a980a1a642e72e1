/*
 * Supplies a two-page top-up pager in which page 0 is the free top-up fragment and page 1 the fast
 * one, each built through the fragment manager's factory, with titles from string resources.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import za.co.evberia.pay.lib.R

/**
 * Only the visible page is resumed, and the other pages stay merely started.
 */
internal class PagerAdapterTopUp(private val context : Context, private val fm : FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int) : Fragment = when(position) {
        0 -> fm.fragmentFactory.instantiate(ClassLoader.getSystemClassLoader(), FragmentTopUpFree::class.java.name)
        1 -> fm.fragmentFactory.instantiate(ClassLoader.getSystemClassLoader(), FragmentTopUpFast::class.java.name)
        else -> throw RuntimeException()
    }

    override fun getCount(): Int {
        return 2
    }

    /**
     * Titles follow the same position order as getItem.
     */
    override fun getPageTitle(position: Int): CharSequence? = when(position) {
        0 -> context.getString(R.string.evberia_title_free)
        1 -> context.getString(R.string.evberia_title_fast)
        else -> throw RuntimeException()
    }
}
