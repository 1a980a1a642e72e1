/*
 * Shows the user's tokens in a refreshable list and passes list-menu, link and refresh actions to
 * ViewModelManageTokens, whose LiveData drives the screen. onViewCreated sets up the adapter, the
 * success dialog when tokenPurchased is set, and the handlers and observers, then calls
 * initialLoadAction. Enabling or disabling a token goes through a confirmation dialog built from
 * the token's current enabled flag.
 */
package za.co.evberia.pay.lib.presentation.scene.token.fragments

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.evberia_fragment__manage_tokens.*

import org.koin.androidx.viewmodel.ext.android.viewModel

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.scene.token.AdapterTokenList
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelManageTokens

class FragmentManageTokens : NavFragment(R.layout.evberia_fragment__manage_tokens) {
    private val viewModel: ViewModelManageTokens by viewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers(viewModel)

        v_toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        // Menu clicks on a row go straight to the view model's onManageTokensMenuClick.
        val adapter = AdapterTokenList(requireContext(), viewModel::onManageTokensMenuClick)
        v_tokens.adapter = adapter
        v_tokens.layoutManager = LinearLayoutManager(context)
        // The divider is added only when the drawable resolves. Its orientation is read from the
        // layout manager assigned just above, so this must come after that line.
        ContextCompat.getDrawable(v_tokens.context, R.drawable.evberia_tag_divider_decorator)?.also {
            val itemDecorator = DividerItemDecoration(
                v_tokens.context,
                (v_tokens.layoutManager as LinearLayoutManager).orientation
            )
            itemDecorator.setDrawable(it)
            v_tokens.addItemDecoration(itemDecorator)
        }

        // requireArguments throws if the fragment has no arguments. When tokenPurchased is true,
        // the dialog's only button calls topUpAction.
        if (requireArguments().getBoolean("tokenPurchased")) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.evberia_title_added_card_band)
                .setMessage(R.string.evberia_message_add_card_band_success)
                .setNeutralButton(R.string.evberia_action_show_wallet) { _, _ ->
                    viewModel.topUpAction()
                }
                .show()
        }

        v_link_token.setOnClickListener { viewModel.linkTokenAction() }

        v_swipe_refresh.apply {
            setOnRefreshListener { viewModel.refreshAction() }
            setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.evberia_accent_standard))
        }

        // An empty list shows the empty label, and any list is handed to the adapter.
        viewModel.sortedTokens.observe(viewLifecycleOwner) {
            v_empty_token_list_label.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            adapter.submitList(it)
        }
        // Every loading change, true or false, stops the swipe spinner, leaving v_loader as the
        // visible progress. The list and the link button stay disabled while loading is true.
        viewModel.loading.observe(viewLifecycleOwner) {
            v_loader.visibility = if (it) View.VISIBLE else View.INVISIBLE
            v_tokens.isEnabled = !it
            v_swipe_refresh.isRefreshing = false
            v_link_token.isEnabled = !it
        }
        val context = requireContext()
        // An enabled token gets a disable dialog calling blockTokenAction, and a disabled one gets
        // an enable dialog calling unblockTokenAction. Cancel does nothing.
        viewModel.toggleTokenEnabled.observe(viewLifecycleOwner, object : Observer<Token> {
            override fun onChanged(token: Token) {
                with(AlertDialog.Builder(context)) {
                    setNegativeButton(R.string.evberia_action_cancel) { _, _ -> }
                    if (token.enabled) {
                        setTitle(R.string.evberia_title_disable_card_band)
                        setMessage(
                            getString(R.string.evberia_message_disable_card_band_are_you_sure, token.name)
                        )
                        setPositiveButton(R.string.evberia_action_disable) { _, _ ->
                            viewModel.blockTokenAction(token)
                        }
                    } else {
                        setTitle(R.string.evberia_title_enable_card_band)
                        setMessage(
                            getString(R.string.evberia_message_enable_card_band_are_you_sure, token.name)
                        )
                        setPositiveButton(R.string.evberia_action_enable) { _, _ ->
                            viewModel.unblockTokenAction(token)
                        }
                    }
                    show()
                }
            }
        })

        // This runs after every observer is registered, so the first results reach the list and
        // loader.
        viewModel.initialLoadAction()
    }
}
