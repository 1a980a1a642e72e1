/*
 * Builds the transfer screen for a single wallet. It reads the target wallet id and contact name
 * from the fragment arguments and wires the amount field and proceed button to ViewModelTransfer.
 * It then renders the view model's loading, wallet and transfer LiveData. All observers are
 * registered before loadWallet is called, so the first wallet result reaches the balance view. A
 * completed transfer updates the balance and opens a dialog; cancelling that dialog returns to the
 * previous screen.
 */
package za.co.evberia.pay.lib.presentation.scene.transfer

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.viewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.toAmountLong
import za.co.evberia.pay.lib.domain.extensions.toCurrencyString
import za.co.evberia.pay.lib.presentation.common.CurrencyTextWatcher
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.views.EndCursorEditText

internal class FragmentTransfer : NavFragment(R.layout.evberia_fragment__create_payment) {

    private val viewModel by viewModel<ViewModelTransfer>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers(viewModel)
        requireView().findViewById<Toolbar>(R.id.v_toolbar).setNavigationOnClickListener { requireActivity().onBackPressed() }
        requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).text = "Transfer"
        // Both arguments are required; the !! throws if whatever opened this screen did not supply
        // them.
        val walletId = requireArguments().getString(INavDirector.argWalletId)!!
        val contactName = requireArguments().getString(INavDirector.argContactName)!!
        // The watcher is given the same field it is attached to, so it reformats that field's own
        // text as currency.
        requireView().findViewById<EndCursorEditText>(R.id.evberia_amount)
            .addTextChangedListener(CurrencyTextWatcher(requireView().findViewById(R.id.evberia_amount)))
        requireView().findViewById<TextView>(R.id.evberia_merchant_name).text = contactName
        requireView().findViewById<AppCompatButton>(R.id.evberia_proceed)
            .setOnClickListener {
                // The amount is read when the button is tapped, not during setup, so it reflects
                // the field's text as the watcher last formatted it.
                val amount = requireView().findViewById<EndCursorEditText>(R.id.evberia_amount).text.toString().toAmountLong("")
                viewModel.makeTransfer(walletId, amount)
            }
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // While loading is true the button is disabled, so taps cannot call makeTransfer again
            // until the request settles.
            requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).isEnabled = !it
            requireView().findViewById<ContentLoadingProgressBar>(R.id.v_loader).visibility = if (it) View.VISIBLE else View.INVISIBLE
        })
        viewModel.wallet.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.v_balance).text = it.availableBalance.toCurrencyString()
        })
        // The context is captured once here and used later to build the dialog in the transfer
        // observer below.
        val context = this@FragmentTransfer.requireContext()
        viewModel.transfer.observe(viewLifecycleOwner, Observer { response ->
            requireView().findViewById<TextView>(R.id.v_balance).text = response.wallet.availableBalance.toCurrencyString()
            AlertDialog.Builder(context)
                .setTitle("Transfer successful")
                .setView(R.layout.evberia_dialog__top_up_successful)
                .setMessage(requireView().findViewById<EndCursorEditText>(R.id.evberia_amount)
                    .text.toString().toAmountLong().toCurrencyString() + " transferred to $contactName")
                .setNeutralButton(R.string.evberia_action_show_history) { di, pos -> viewModel.viewStatement() }
                .setOnCancelListener { requireActivity().onBackPressed() }
                .show()
        })
        viewModel.loadWallet()

    }

}
