/*
 * Shows the outcome of a payment passed in the fragment arguments. It reports the payment ID and
 * status back to the host activity as its result. It then sets a title, a message, a tinted icon
 * and the payment details according to the payment status. Close and back presses go to the host
 * activity, which must implement IEvberiaHostActivity. For an authorized payment, close cancels
 * the payment and a top-up button navigates by the direction INavDirector supplies. A back-press
 * callback is tied to the view lifecycle and removed when the view is destroyed.
 */
package za.co.evberia.pay.lib.presentation.scene.pay

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import org.koin.core.component.inject
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.formatDate
import za.co.evberia.pay.lib.domain.model.Payment
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.common.IEvberiaHostActivity
import za.co.evberia.pay.lib.utils.toCurrencyString

internal class FragmentPayResult : Fragment(R.layout.evberia_fragment__pay_result), EvberiaKoinComponent {

    /**
     * Supplies the navigation direction used by the top-up button.
     */
    private val nav: INavDirector by inject()

    /**
     * Assigned in onViewCreated and read in onDestroyView, so onDestroyView relies on a view
     * having been created first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()

        requireView().findViewById<AppCompatButton>(R.id.v_top_up).setOnClickListener {
            findNavController().navigate(nav.payResultToTopUp())
        }

        val activity = requireActivity()
        // The fragment needs a Payment parcelable under the key payment; if it is absent, the !!
        // throws and the screen cannot be shown.
        val payment = requireArguments().getParcelable<Payment>("payment")!!

        requireView().findViewById<AppCompatButton>(R.id.v_close).setOnClickListener {
            // An authorized payment is cancelled through the host. For any other status, close
            // acts as a back press, which the activity's dispatcher routes to the callback
            // registered below and so to backOnPaymentResult.
            if (payment.paymentStatus == Payment.PaymentStatus.Authorized) {
                val evberiaActivity = requireActivity() as IEvberiaHostActivity
                evberiaActivity.cancelPayment(payment.paymentID)
            } else {
                requireActivity().onBackPressed()
            }
        }

        // The result is RESULT_OK with the payment ID and status whatever the outcome, so the
        // caller must read STATUS to tell success from failure.
        val intent = Intent()
        intent.putExtra("PAYMENT_ID", payment.paymentID)
        intent.putExtra("STATUS", payment.status)
        activity.setResult(Activity.RESULT_OK, intent)

        // The message is made visible here first and the Successful branch hides it again, so this
        // step must stay before the when.
        requireView().findViewById<Group>(R.id.v_success_group).isVisible = true
        requireView().findViewById<TextView>(R.id.v_payment_message).isVisible = true

        // Each branch builds a Triple of tint color, icon and circle background. Its apply block
        // sets that status's texts while still returning the Triple. Any status other than the
        // three listed falls into else and shows the unsuccessful title with the expired text.
        val colorAndIcon: Triple<Int, Int, Int> = when (payment.paymentStatus) {
            Payment.PaymentStatus.Successful -> Triple(
                ContextCompat.getColor(context, R.color.evberia_success_darkest),
                R.drawable.evberia_ic_success,
                R.drawable.evberia_circle_green
            ).apply {
                requireView().findViewById<TextView>(R.id.v_result_title).text =
                    context.getString(R.string.evberia_message_payment_success)
                requireView().findViewById<TextView>(R.id.v_payment_message).isVisible = false
            }
            Payment.PaymentStatus.Authorized -> Triple(
                ContextCompat.getColor(context, R.color.evberia_warning_darkest),
                R.drawable.evberia_ic_pending,
                R.drawable.evberia_circle_yellow
            ).apply {
                requireView().findViewById<TextView>(R.id.v_result_title).text =
                    context.getString(R.string.evberia_message_payment_authorized)
                requireView().findViewById<ImageView>(R.id.v_result_image)
                    .setImageResource(R.drawable.evberia_ic_success)

                requireView().findViewById<TextView>(R.id.v_payment_message).text =
                    context.getString(R.string.evberia_text_payment_authorized_hint)

                // Only this branch makes the top-up button visible; its click listener was
                // attached above.
                requireView().findViewById<AppCompatButton>(R.id.v_top_up).apply {
                    isVisible = true
                }
                requireView().findViewById<AppCompatButton>(R.id.v_close)
                    .setText(R.string.evberia_action_cancel)
            }
            Payment.PaymentStatus.Reversed -> Triple(
                ContextCompat.getColor(context, R.color.evberia_text_secondary),
                R.drawable.evberia_reversed_24,
                R.drawable.evberia_circle_gray
            ).apply {
                requireView().findViewById<TextView>(R.id.v_result_title).text =
                    context.getString(R.string.evberia_text_reversed_title)
                requireView().findViewById<TextView>(R.id.v_payment_message).text =
                    context.getString(R.string.evberia_text_reversed_payment)
            }
            else -> Triple(
                ContextCompat.getColor(context, R.color.evberia_danger_darkest),
                R.drawable.evberia_ic_failed,
                R.drawable.evberia_circle_red
            ).apply {
                requireView().findViewById<TextView>(R.id.v_result_title).text =
                    context.getString(R.string.evberia_message_unsuccessful_payment)
                requireView().findViewById<TextView>(R.id.v_payment_message)
                    .setText(R.string.evberia_text_payment_has_expired)
            }
        }

        // The Triple is unpacked here: second is the icon, third the circle background, and first
        // the color tinted onto the icon.
        requireView().findViewById<ImageView>(R.id.v_result_image)
            .setImageResource(colorAndIcon.second)
        requireView().findViewById<ImageView>(R.id.v_result_image)
            .setBackgroundResource(colorAndIcon.third)
        ImageViewCompat.setImageTintList(
            requireView().findViewById<ImageView>(R.id.v_result_image),
            ColorStateList.valueOf(colorAndIcon.first)
        )

        requireView().findViewById<TextView>(R.id.v_amount).text =
            payment.amount.toCurrencyString()
        requireView().findViewById<TextView>(R.id.v_merchant_name).text =
            payment.merchantName
        // Shows the paid time when there is one, otherwise the creation time.
        requireView().findViewById<TextView>(R.id.v_date).text =
            payment.paidAt?.formatDate() ?: payment.createdAt.formatDate()
        requireView().findViewById<TextView>(R.id.v_payment_id).text =
            payment.paymentID

        val host = requireActivity()

        // Created enabled, so while it is registered it takes each back press in place of the
        // activity's default back handling.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The host activity must implement IEvberiaHostActivity, or this cast throws on
                // back press.
                val evberiaActivity = host as IEvberiaHostActivity
                evberiaActivity.backOnPaymentResult()
            }
        }
        // Registering with viewLifecycleOwner ties the callback to the view's lifecycle, so it is
        // active only while that lifecycle is at least started.
        host.onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            onBackPressedCallback
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onBackPressedCallback.remove()
    }
}
