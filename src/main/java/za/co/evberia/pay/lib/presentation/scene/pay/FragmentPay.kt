/*
 * Shows a payment's merchant and amount next to the wallet's available balance, and offers a pay
 * button when the balance covers the amount or top-up-and-pay is allowed. The view model is
 * fetched through Koin and scoped to the load payment navigation graph, so sibling fragments in
 * that graph get the same instance. Wallet and payment come from the arguments. Loading state
 * shows the progress bar and disables the button. Back reports cancellation with the payment's
 * status and id to the host activity.
 */
package za.co.evberia.pay.lib.presentation.scene.pay

import android.app.Activity
import android.content.ComponentCallbacks
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.navigation.fragment.findNavController

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.toCurrencyString
import za.co.evberia.pay.lib.domain.model.Payment
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.common.IEvberiaHostActivity
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.utils.VibeUtils

class FragmentPay :
    NavFragment(R.layout.evberia_fragment__pay),
    EvberiaKoinComponent {

    // Shared with the other fragments of the load payment navigation graph
    internal val viewModel: ViewModelPay by lazy {
        val navGraphId = R.id.load_payment_scene
        // getViewModelStoreOwner throws if load_payment_scene is not on the back stack, so this
        // fragment must be shown inside that graph.
        val viewModelStoreOwner = findNavController().getViewModelStoreOwner(navGraphId)
        (this as ComponentCallbacks).getKoin().getViewModel(
            ViewModelParameter(ViewModelPay::class, null, null, viewModelStore = viewModelStoreOwner.viewModelStore)
        )
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupObservers(viewModel)

        val bundle = requireArguments()

        // The wallet and payment arguments are both required; the !! throws when either is
        // missing.
        val wallet = bundle.getParcelable<Wallet>("wallet")!!
        val availableBalance = wallet.availableBalance

        val payment = bundle.getParcelable<Payment>("payment")!!
        val allowTopUpAndPay = bundle.getBoolean("allowTopUpAndPay")

        requireView().findViewById<TextView>(R.id.v_merchant_name).text = payment.merchantName
        requireView().findViewById<TextView>(R.id.v_payment_amount).text =
            payment.amount.toCurrencyString()

        requireView().findViewById<TextView>(R.id.v_balance).text =
            availableBalance.toCurrencyString()

        // Equal amounts count as enough: a balance of 100.00 against a payment of 100.00 lets the
        // user pay directly.
        val sufficientBalance = availableBalance >= payment.amount
        if (sufficientBalance) {
            requireView().findViewById<AppCompatButton>(R.id.v_pay).visibility = View.VISIBLE
        } else {
            // When funds are short, the amount turns yellow and the button is hidden unless top-up
            // is allowed. For example, a balance of 50 against 80 with the flag false leaves no
            // pay button.
            requireView().findViewById<TextView>(R.id.v_payment_amount).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.evberia_yellow
                )
            )
            requireView().findViewById<AppCompatButton>(R.id.v_pay).visibility =
                if (allowTopUpAndPay) View.VISIBLE else View.INVISIBLE
        }

        requireView().findViewById<AppCompatButton>(R.id.v_pay).setOnClickListener {
            // sufficientBalance is captured once when the view is created and is not recomputed on
            // click. When the vibration lambda runs is decided by payAction.
            viewModel.payAction(payment.paymentID, sufficientBalance) {
                VibeUtils.vibrate(requireContext())
            }
        }

        requireView().findViewById<Toolbar>(R.id.v_toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        val activity = requireActivity()
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val resultIntent = Intent()
                resultIntent.putExtra("STATUS", payment.status)
                resultIntent.putExtra("PAYMENT_ID", payment.paymentID)
                activity.setResult(Activity.RESULT_CANCELED, resultIntent)
                (activity as IEvberiaHostActivity).backOnPaymentResult()
            }
        }
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)

        viewModel.loading.observe(viewLifecycleOwner) {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.v_loader).visibility =
                if (it) View.VISIBLE else View.INVISIBLE
            // Disabling the button while loading keeps repeated taps from starting another
            // payAction during a request.
            requireView().findViewById<AppCompatButton>(R.id.v_pay).isEnabled = !it
        }

        // This is the case where the pay button was hidden, so the view model is told about the
        // shortfall at once, after the observers above are in place.
        if (!sufficientBalance && !allowTopUpAndPay) {
            viewModel.insufficientFundsAction()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onBackPressedCallback.remove()
    }
}
