/*
 * Builds fragments by first looking up the named class in Koin, and falls back to the default
 * FragmentFactory instantiation when Koin returns nothing.
 */
package za.co.evberia.pay.lib.koin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import org.koin.core.Koin
import org.koin.core.scope.Scope

/**
 * A factory that gives preference to Koin instances over the default instances
 */
class EvberiaKoinFragmentFactory(
    private val scope: Scope? = null
) : FragmentFactory(),
    EvberiaKoinComponent {

    override fun getKoin(): Koin = super.getKoin()

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        val fragmentClass = Class.forName(className).kotlin

        // A supplied scope is searched instead of the global Koin container; getOrNull gives null
        // rather than throwing when no definition matches.
        val fragmentInstance: Fragment? = (if (scope != null) scope.getOrNull(fragmentClass)
            else getKoin().getOrNull(fragmentClass)) as Fragment?

        return fragmentInstance ?: super.instantiate(classLoader, className)
    }
}
