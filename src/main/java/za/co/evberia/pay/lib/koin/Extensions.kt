/*
 * Koin helpers for building fragments and ViewModels. The fragment-factory setters install either
 * the FragmentFactory registered in Koin or one bound to a given scope. The ViewModel helpers all
 * end in getViewModelCustom, which looks up the ViewModel in the owner's own ViewModelStore, while
 * sharedGraphViewModel uses a navigation graph's store instead.
 */
package za.co.evberia.pay.lib.koin

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.fragment.findNavController
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * A null scope uses the FragmentFactory registered in Koin; otherwise fragments are built from the
 * given scope. Call this before super.onCreate so that restored fragments are created by this
 * factory.
 */
internal fun FragmentActivity.setupKoinFragmentFactoryCustom(scope: Scope? = null) {
    if (scope == null) {
        supportFragmentManager.fragmentFactory = getKoin().get<FragmentFactory>()
    } else {
        supportFragmentManager.fragmentFactory = EvberiaKoinFragmentFactory(scope)
    }
}

/**
 * Makes the same choice as the activity version, but for this fragment's child fragments.
 */
internal fun Fragment.setupKoinFragmentFactoryCustom(scope: Scope? = null) {
    if (scope == null) {
        childFragmentManager.fragmentFactory = getKoin().get<FragmentFactory>()
    } else {
        childFragmentManager.fragmentFactory = EvberiaKoinFragmentFactory(scope)
    }
}

/**
 * NONE skips locking, so read the delegate from one thread, normally the main thread; the
 * ViewModel is looked up on the first read.
 */
fun <T : ViewModel> ViewModelStoreOwner.viewModelCustom(
    clazz: KClass<T>,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { getViewModelCustom(clazz, qualifier, parameters) }

inline fun <reified T : ViewModel> ViewModelStoreOwner.viewModelCustom(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null,
): Lazy<T> = lazy(mode = LazyThreadSafetyMode.NONE) { getViewModelCustom(qualifier, parameters) }

inline fun <reified T : ViewModel> ViewModelStoreOwner.getViewModelCustom(
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null,
): T = getViewModelCustom(T::class, qualifier, parameters)


fun <T : ViewModel> ViewModelStoreOwner.getViewModelCustom(
    clazz: KClass<T>,
    qualifier: Qualifier? = null,
    parameters: ParametersDefinition? = null,
): T {
    // Passing the owner's viewModelStore ties the ViewModel's lifetime to that owner.
    return getKoin().getViewModel(ViewModelParameter(clazz, qualifier, parameters, viewModelStore = viewModelStore))
}

// Resolves against the library's own Koin application rather than the global one
private fun ViewModelStoreOwner.getKoin() = EvberiaKoinContext.koinApp.koin

inline fun <reified VM : ViewModel> Fragment.sharedGraphViewModel(
    @IdRes navGraphId: Int,
    qualifier: Qualifier? = null,
    noinline parameters: ParametersDefinition? = null,
): Lazy<VM> = lazy {
    // This runs lazily because findNavController needs the fragment to be attached to a NavHost.
    // navGraphId must be on the back stack or the lookup throws, and fragments in that graph then
    // share one instance.
    val store = findNavController().getViewModelStoreOwner(navGraphId).viewModelStore
    getKoin().getViewModel(
        ViewModelParameter(
            VM::class,
            qualifier,
            parameters,
            viewModelStore = store
        )
    )
}
