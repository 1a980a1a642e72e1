/*
 * Supplies the four pages of the token editor pager, positions 0 to 3 in order: the token number,
 * profile, daily limit and confirmation fragments, each created through the fragment manager's
 * FragmentFactory. Any other position throws, so getCount must stay equal to the number of
 * branches.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenConfirmation
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenDailyLimit
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenNumber
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenProfile

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed, and the other
 * pages stay at most started.
 */
class PagerAdapterTokenEditor(private val fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> fm.fragmentFactory.instantiate(
                ClassLoader.getSystemClassLoader(),
                FragmentTokenNumber::class.java.name)
        1 -> fm.fragmentFactory.instantiate(
                ClassLoader.getSystemClassLoader(),
                FragmentTokenProfile::class.java.name)
        2 -> fm.fragmentFactory.instantiate(
                ClassLoader.getSystemClassLoader(),
                FragmentTokenDailyLimit::class.java.name)
        3 -> fm.fragmentFactory.instantiate(
                ClassLoader.getSystemClassLoader(),
                FragmentTokenConfirmation::class.java.name)
        else -> throw RuntimeException()
    }

    override fun getCount(): Int = 4
}
