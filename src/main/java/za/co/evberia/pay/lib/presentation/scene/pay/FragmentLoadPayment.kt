/*
 * Starts loading a payment when the view is created and shows a progress bar while the view model
 * reports loading. With no payment id in the arguments, it creates a new payment from a NewPayment
 * argument; otherwise it fetches the existing payment by that id. Either action gets the
 * allowTopUpAndPay flag. A back callback tied to the view lifecycle reports cancellation to the
 * host activity.
 */
package za.co.evberia.pay.lib.presentation.scene.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.ContentLoadingProgressBar

import kotlin.LazyThreadSafetyMode

import org.koin.androidx.viewmodel.ext.android.getViewModel

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.presentation.common.IEvberiaHostActivity
import za.co.evberia.pay.lib.presentation.common.NavFragment

class FragmentLoadPayment :
    NavFragment(R.layout.evberia_fragment__load_payment) {

    /**
     * The NONE mode does no locking, so the view model must only be touched from the main thread,
     * as the lifecycle callbacks here are.
     */
    private val viewModel: ViewModelLoadPayment by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ViewModelLoadPayment>()
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupObservers(viewModel)

        requireView().findViewById<Toolbar>(R.id.v_toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        viewModel.loading.observe(viewLifecycleOwner, {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.v_loader).visibility =
                if (it) View.VISIBLE else View.INVISIBLE
        })

        // requireArguments throws if the fragment was created without arguments, and a missing
        // allowTopUpAndPay key reads as false.
        val bundle = requireArguments()
        val allowTopUpAndPay = bundle.getBoolean("allowTopUpAndPay")
        val paymentId = bundle.getString("paymentId")
        val newPayment = bundle.getParcelable<NewPayment>("newPayment")

        // Without an existing payment id a new payment is created from the arguments
        if (paymentId.isNullOrEmpty()) {
            // An absent or empty paymentId means a newPayment argument is required, and the !!
            // throws without one.
            val payment = newPayment!!
            viewModel.createPaymentAction(
                payment.merchantId,
                payment.reference,
                payment.amount,
                allowTopUpAndPay,
            )
        } else {
            viewModel.fetchPaymentAction(paymentId, allowTopUpAndPay)
        }

        val activity = requireActivity()
        // Back reports RESULT_CANCELED with the payment id, which is null when a new payment was
        // being created. The host activity must implement IEvberiaHostActivity or the cast throws.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val resultIntent = Intent()
                resultIntent.putExtra("PAYMENT_ID", paymentId)
                activity.setResult(Activity.RESULT_CANCELED, resultIntent)
                (activity as IEvberiaHostActivity).backOnPaymentResult()
            }
        }
        // Registering with viewLifecycleOwner also ties the callback to the view lifecycle, so it
        // stops receiving back events once the view is destroyed.
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This relies on onViewCreated having assigned the lateinit field; reading it earlier
        // would throw.
        onBackPressedCallback.remove()
    }
}
