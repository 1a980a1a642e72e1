/*
 * Shows the wallet balance and the transaction statement, wiring the list, the toolbar and
 * pull-to-refresh to ViewModelStatement. All observers are registered on viewLifecycleOwner before
 * initialLoad runs, so the first results reach the views. A swipe calls fetchTransactionsAction.
 * hasTransactions switches between the list and an empty-state view.
 */
package za.co.evberia.pay.lib.presentation.scene.statement

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.evberia_fragment__statement.view.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.toCurrencyString
import za.co.evberia.pay.lib.presentation.common.NavFragment

internal class FragmentStatement : NavFragment(R.layout.evberia_fragment__statement) {

    /**
     * With LazyThreadSafetyMode.NONE there is no locking, which fits because the view model is
     * only accessed from main-thread lifecycle and listener callbacks.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<ViewModelStatement>() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers(viewModel)

        val adapter = AdapterTransactions(requireContext())
        // Setting a fixed size tells RecyclerView that changes to the adapter's contents don't
        // change the list's own size.
        requireView().evberia_list_transactions.setHasFixedSize(true)
        requireView().evberia_list_transactions.layoutManager = LinearLayoutManager(requireContext())
        requireView().evberia_list_transactions.adapter = adapter

        requireView().v_toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        requireView().v_swipe_refresh.setOnRefreshListener { viewModel.fetchTransactionsAction() }
        requireView().v_swipe_refresh.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.evberia_accent_standard))

        viewModel.wallet.observe(viewLifecycleOwner) { requireView().v_balance.text = it.availableBalance.toCurrencyString() }
        viewModel.transactions.observe(viewLifecycleOwner) {
            // Keep the scroll position across list updates
            val listState = requireView().evberia_list_transactions.layoutManager!!.onSaveInstanceState()
            adapter.updatePendingPayments(it)
            requireView().evberia_list_transactions.layoutManager!!.onRestoreInstanceState(listState)
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            requireView().v_loader.visibility = if (it) View.VISIBLE else View.INVISIBLE
            // Any change to loading, true or false, stops the swipe spinner, so progress is shown
            // only by v_loader.
            requireView().v_swipe_refresh.isRefreshing = false
        }
        viewModel.hasTransactions.observe(viewLifecycleOwner) {
            requireView().evberia_list_transactions.visibility = if (it) View.VISIBLE else View.INVISIBLE
            requireView().v_empty_transactions.visibility = if (it) View.INVISIBLE else View.VISIBLE
        }
        viewModel.initialLoad()
    }

}
