/*
 * Base fragment that logs its lifecycle under LOG_TAG and turns a BaseViewModel's LiveData events
 * into navigation, host callbacks, popups and back presses. Subclasses call setupObservers after
 * their view exists, because every observer is bound to viewLifecycleOwner and is removed when the
 * view is destroyed. Popup outcomes that should leave the screen set shouldPressBack, whose
 * observer performs the back press and then clears the value.
 */
package za.co.evberia.pay.lib.presentation.common

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import kotlin.Pair
import kotlin.Unit

import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.utils.PopupUtils

const val LOG_TAG = "Evberia"

abstract class NavFragment : Fragment, EvberiaKoinComponent {

    /**
     * Holds true to request a back press; null means no request is pending.
     */
    val shouldPressBack = MutableLiveData<Boolean>()

    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(
            LOG_TAG,
            "${this.javaClass.name}::onCreate ${if (savedInstanceState == null) "without" else "with"} savedInstanceState"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(
            LOG_TAG,
            "${this.javaClass.name}::onViewCreated ${if (savedInstanceState == null) "without" else "with"} savedInstanceState"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(LOG_TAG, "${this.javaClass.name}::onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(LOG_TAG, "${this.javaClass.name}::onDestroy")
    }

    /**
     * Setup LiveData Observers
     * @param viewModel ViewModel
     * @param observeUnauthorized Boolean if we should observe unauthorized errors
     */
    protected fun setupObservers(viewModel: BaseViewModel, observeUnauthorized: Boolean = true) {

        // Captured once here, so every popup shown later uses the context the fragment was
        // attached to at setup.
        val context = this.requireContext()

        // Every call to setupObservers adds another set of observers, so calling it twice for one
        // view handles each event twice.
        viewModel.navEvent.observe(viewLifecycleOwner, Observer<NavDirections> {
            this.findNavController().navigate(it)
        })

        if (observeUnauthorized) {
            // The host activity must implement IEvberiaHostActivity, or the cast throws
            // ClassCastException.
            viewModel.unauthorized.observe(
                viewLifecycleOwner,
                Observer<() -> Unit> {
                    (this.requireActivity() as IEvberiaHostActivity).onUnauthorized(it)
                })
        }

        shouldPressBack.observe(viewLifecycleOwner, Observer<Boolean> {
            // The null posted below to reset the value also reaches this observer, and the let
            // skips it.
            it?.let {
                if (it) {
                    try {
                        // requireActivity throws IllegalStateException when the fragment is no
                        // longer attached, which is the case the catch absorbs.
                        this.requireActivity().onBackPressed()
                    } catch (e :IllegalStateException) {
                        // Ignore when the back press cannot be performed
                    }
                }
                // Clearing the value keeps a recreated view from replaying a stale true and going
                // back a second time.
                shouldPressBack.postValue(null)
            }
        })

        // Dismissing this popup only calls the onOkPopUpDismissed hook, which subclasses may
        // override.
        viewModel.okayPopup.observe(viewLifecycleOwner, Observer<IPopupMessage> { message ->
            PopupUtils.showOkPopup(context, message)
                .setOnDismissListener(DialogInterface.OnDismissListener { onOkPopUpDismissed() })
        })

        // Dismissing this variant also leaves the screen through shouldPressBack.
        viewModel.okayPopupFinish.observe(viewLifecycleOwner, Observer<IPopupMessage> { message ->
            PopupUtils.showOkPopup(context, message)
                .setOnDismissListener(DialogInterface.OnDismissListener { _dialog ->
                    shouldPressBack.postValue(true)
                })
        })

        viewModel.retryCancelPopup.observe(viewLifecycleOwner,
            Observer<Pair<IPopupMessage, () -> Unit>> {
                // The pair carries the message and the retry action; cancel simply closes the
                // popup.
                PopupUtils.showRetryCancelPopup(context, it.first)
                { didTapRetry, _, _ ->
                    if (didTapRetry) it.second()
                }
            })

        viewModel.retryClosePopup.observe(viewLifecycleOwner,
            Observer<Pair<IPopupMessage, () -> Unit>> {
                // Here declining the retry also goes back, unlike the retry and cancel popup
                // above.
                PopupUtils.showRetryClosePopup(context, it.first)
                { didTapRetry, _, _ ->
                    if (didTapRetry) it.second()
                    else shouldPressBack.postValue(true)
                }
            })
    }

    /**
     * Called after Okay popup dismissed.
     */
    protected open fun onOkPopUpDismissed() {
        // No-op
    }
}
