/*
 * Lets the user enter an amount to pay the merchant named in the fragment's arguments, shows the
 * wallet balance, and passes merchant, reference and amount to ViewModelCreatePayment, which
 * checks them against that balance. The loading and wallet observers are attached before
 * loadWalletAction runs, so the first balance and loading state reach the views.
 */
package za.co.evberia.pay.lib.presentation.scene.scan

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import org.koin.androidx.viewmodel.ext.android.viewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.toAmountLong
import za.co.evberia.pay.lib.presentation.common.CurrencyTextWatcher
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.views.EndCursorEditText
import za.co.evberia.pay.lib.utils.toCurrencyString

class FragmentCreatePayment : NavFragment(R.layout.evberia_fragment__create_payment) {

  private val viewModel by viewModel<ViewModelCreatePayment>()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupObservers(viewModel)

    requireView().findViewById<Toolbar>(R.id.v_toolbar).setNavigationOnClickListener {
      requireActivity().onBackPressed()
    }

    // The "merchantName", "merchantId" and "reference" arguments are read with !!, so each of them
    // must be present in the bundle.
    val args = requireArguments()

    // The CurrencyTextWatcher is given the same amount field it listens to.
    requireView().findViewById<EndCursorEditText>(R.id.evberia_amount).apply {
      addTextChangedListener(
        CurrencyTextWatcher(
          requireView().findViewById<EndCursorEditText>(R.id.evberia_amount)
        )
      )
    }

    requireView().findViewById<TextView>(R.id.evberia_merchant_name).text =
      args.getString("merchantName")!!

    // The keyboard's "done" action triggers the proceed button
    requireView().findViewById<EndCursorEditText>(R.id.evberia_amount).setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        requireView().findViewById<AppCompatButton>(R.id.evberia_proceed)?.callOnClick()
      }
      // Returning false leaves the action unconsumed, so the keyboard's own handling of it still
      // runs after the button click.
      false
    }
    requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).setOnClickListener {
      // The typed text is converted with toAmountLong. The range and balance checks happen in the
      // view model, not here.
      val amount = requireView().findViewById<EndCursorEditText>(R.id.evberia_amount).text.toString().toAmountLong("")

      viewModel.createPaymentAction(
        args.getString("merchantId")!!,
        args.getString("reference")!!,
        amount
      )
    }

    viewModel.loading.observe(viewLifecycleOwner, Observer {
      // While loading is true, the proceed button is disabled and the loader is shown, so a
      // payment cannot be submitted again during a request.
      requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).isEnabled = !it
      requireView().findViewById<ContentLoadingProgressBar>(R.id.v_loader).visibility =
        if (it) View.VISIBLE else View.INVISIBLE
    })
    viewModel.wallet.observe(viewLifecycleOwner, Observer {
      requireView().findViewById<TextView>(R.id.v_balance).text = it.availableBalance.toCurrencyString()
    })
    viewModel.loadWalletAction()
  }
}
