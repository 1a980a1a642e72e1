/*
 * Hosts the top-up scene: a toolbar, a balance title, a loader, a hint line and a two-tab pager.
 * All of these are bound to one ViewModelTopUp that lives in the view-model store of the
 * top_up_scene navigation graph, so the child tab fragments resolve the same instance.
 * onViewCreated connects tab selection to the top-up type and observes the loading, balance, hint
 * and outcome LiveData. It then seeds the fast hint if it has no value and calls initialLoad last,
 * after every observer is registered. onDestroy clears the shared view state unless the activity
 * is only changing configuration.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.data.message.PopupResourceMessage
import za.co.evberia.pay.lib.koin.setupKoinFragmentFactoryCustom
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.utils.PopupUtils

class FragmentTopUp : NavFragment(R.layout.evberia_fragment__top_up) {

    private var isSmallScreen = false

    /**
     * The instance is scoped to the top_up_scene graph rather than to this fragment. The lazy
     * delegate defers the navigation lookup to first use, so it must not be touched before the
     * fragment is in the navigation hierarchy.
     */
    internal val sharedViewModel: ViewModelTopUp by lazy {
        val storeOwner = findNavController().getViewModelStoreOwner(R.id.top_up_scene)
        getKoin().getViewModel(
            ViewModelParameter(ViewModelTopUp::class, null, null, viewModelStore = storeOwner.viewModelStore)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupKoinFragmentFactoryCustom()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers(sharedViewModel)

        // A layout with no v_wallet_title view is treated as the small-screen variant, and the
        // balance observer then also writes the balance into the toolbar title.
        isSmallScreen = view.findViewById<View>(R.id.v_wallet_title) == null

        // Setup tabs
        requireView().findViewById<ViewPager>(R.id.evberia_topup_pager).apply {
            adapter = PagerAdapterTopUp(requireContext(), childFragmentManager)
        }
        // setupWithViewPager builds the tabs from the adapter's pages, so tab order follows the
        // adapter's page order.
        requireView().findViewById<TabLayout>(R.id.evberia_topup_tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.evberia_topup_pager))
        requireView().findViewById<TabLayout>(R.id.evberia_topup_tabs).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Position 0 maps to FREE and any other position maps to FAST. For example,
                // selecting the second tab (position 1) sets FAST.
                sharedViewModel.viewState.setTopUpType(
                    if (tab.position == 0) ViewStateTopUp.TopUpType.FREE
                    else ViewStateTopUp.TopUpType.FAST
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Setup toolbar
        val toolbar = view.findViewById<Toolbar>(R.id.v_toolbar)
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        // Setup menu
        toolbar.inflateMenu(R.menu.evberia_topup_menu)
        // Returning true marks the history item as handled. Any other item id returns false so
        // that other handlers can still process it.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.evberia_action_history -> {
                    sharedViewModel.viewStatementAction()
                    true
                }
                else -> false
            }
        }

        // Setup loader
        val loader = view.findViewById<View>(R.id.v_loader)
        // The loader switches between VISIBLE and INVISIBLE rather than GONE, so it keeps its
        // layout space while hidden.
        sharedViewModel.combinedLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            loader.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
        })

        // Setup title
        sharedViewModel.viewState.availableBalanceCurrency.observe(viewLifecycleOwner, Observer { title ->
            requireView().findViewById<TextView?>(R.id.v_balance)?.text = title
            // The nullable lookup above lets layouts without v_balance skip that text, while the
            // small-screen flag decides whether the toolbar title shows the balance.
            if (isSmallScreen) {
                toolbar.title = title
            }
        })

        // Setup hint
        sharedViewModel.viewState.topUpHintText.observe(viewLifecycleOwner, Observer { hint ->
            requireView().findViewById<TextView>(R.id.evberia_topup_info).text = hint
        })

        // Setup dialogs
        val context = requireContext()
        // The outcome works as a one-shot event: null means nothing is pending, true resets the
        // fast top-up state and shows the success dialog, and false shows the failure popup.
        sharedViewModel.viewState.isSuccessfulTopUp.observe(viewLifecycleOwner, Observer { isSuccessful ->
            if (isSuccessful == null) return@Observer

            if (isSuccessful == true) {
                sharedViewModel.viewState.resetFastTopUp()
                AlertDialog.Builder(context)
                    .setView(R.layout.evberia_dialog__top_up_successful)
                    .setTitle(R.string.evberia_title_top_up_successful)
                    .setNeutralButton(R.string.evberia_action_show_history) { _, _ ->
                        sharedViewModel.viewStatementAction()
                    }
                    .setOnCancelListener { }
                    .show()
            } else {
                PopupUtils.showOkPopup(
                    context, PopupResourceMessage(
                        R.string.evberia_title_top_up_unsuccessful,
                        R.string.evberia_message_top_up_unsuccessful
                    )
                )
            }

            // Clearing the event back to null stops a recreated view from replaying the dialog.
            // Because postValue is used, the null is delivered on a later main-thread pass, after
            // this callback returns.
            sharedViewModel.viewState.isSuccessfulTopUp.postValue(null)
        })

        // Setup hint
        if (sharedViewModel.viewState.topUpFastHintText.value == null) {
            // The placeholder hint is written only when no value exists, so a hint already set by
            // an earlier view, such as before a rotation, is kept.
            sharedViewModel.viewState.setTopUpFastHintText(requireContext().getString(R.string.evberia_text_fast_info, "••"))
        }

        // Initial load
        sharedViewModel.initialLoad()
    }

    /**
     * The shared state is reset on destroy, except across a configuration change, because its
     * store can outlive this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A null activity fails the check against true, so the state is reset in that case too.
        if (activity?.isChangingConfigurations != true) {
            sharedViewModel.viewState.reset()
        }
    }

}
