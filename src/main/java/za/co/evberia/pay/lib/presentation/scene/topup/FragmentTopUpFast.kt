/*
 * Drives a three-step instant top-up screen (pick a payment method, pick or type an amount, then
 * accept the fee and proceed) inside the top-up navigation graph. Every click handler only writes
 * to the shared ViewModelTopUp view state or calls its actions, and the observers registered at
 * the end of onViewCreated turn that state back into view visibility, text and colours. The
 * current FastTopUpStep decides which of the three sections is expanded, and tapping an earlier
 * section's header moves the step back. Listeners and observers are set up once per view, so they
 * depend on viewLifecycleOwner and requireView() being valid.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import android.app.AlertDialog
import android.content.ComponentCallbacks
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.data.message.PopupResourceMessage
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.common.CurrencyTextWatcher
import za.co.evberia.pay.lib.presentation.utils.PopupUtils
import za.co.evberia.pay.lib.presentation.utils.SoftKeyboardUtils
import za.co.evberia.pay.lib.presentation.views.EndCursorEditText
import za.co.evberia.pay.lib.presentation.views.EvberiaAmountButtonView
import za.co.evberia.pay.lib.presentation.views.EvberiaPaymentMethodView

/**
 * Implements EvberiaKoinComponent, but the view model is resolved through the ComponentCallbacks
 * extension in sharedViewModel rather than through that interface.
 */
internal class FragmentTopUpFast : Fragment(R.layout.evberia_fragment__top_up_fast),
    EvberiaKoinComponent {

    // View model shared by all screens of the top-up navigation graph
    internal val sharedViewModel: ViewModelTopUp by lazy {
        // The store belongs to the top_up_scene graph's back stack entry, so the view model
        // outlives this fragment and is shared with the graph's other destinations. The lookup
        // needs the graph on the back stack, and the lazy block defers it until the navigation
        // controller can be found.
        val store = findNavController().getViewModelStoreOwner(R.id.top_up_scene).viewModelStore
        (this as ComponentCallbacks).getKoin().getViewModel(
            ViewModelParameter(ViewModelTopUp::class, null, null, viewModelStore = store)
        )
    }

    /**
     * The colours are lazy because requireContext() only works once the fragment is attached. They
     * are first read by the step observer.
     */
    private val blackColor: Int by lazy {
        ContextCompat.getColor(
            requireContext(),
            R.color.evberia_black
        )
    }
    private val disabledGrayColor: Int by lazy {
        ContextCompat.getColor(
            requireContext(),
            R.color.evberia_disabled_gray
        )
    }
    private val accentColor: Int by lazy {
        ContextCompat.getColor(
            requireContext(),
            R.color.evberia_accent_color
        )
    }
    private val grayColor: Int by lazy {
        ContextCompat.getColor(
            requireContext(),
            R.color.evberia_gray
        )
    }

    /**
     * Inflates the same layout that is also passed to the Fragment constructor.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.evberia_fragment__top_up_fast, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Done button for the custom amount. This handler and the editor action below use the same
        // parse, guard and state changes.
        requireView().findViewById<ImageButton>(R.id.evberia_amount_done).setOnClickListener {
            // The entry is read as rand text, with commas stripped, and converted to whole cents
            // by multiplying by 100 and rounding to the nearest cent. For example, "1,250.50"
            // becomes 1250.5 * 100 = 125050.
            val amount =
                Math.round(requireView().findViewById<EndCursorEditText>(R.id.evberia_custom_amount).text.toString()
                    .replace(",", "").toDouble() * 100)
            // Amounts that round to zero cents or less are ignored and the step does not change.
            // For example, "0.004" becomes 0.4, which rounds to 0.
            if (amount < 1) return@setOnClickListener
            sharedViewModel.viewState.setCustomTopUpAmount(amount)
            // The custom amount is stored before the step changes to CONFIRM, so the confirm
            // section's observers already have the new amount when they react.
            sharedViewModel.viewState.setFastTopUpStep(ViewStateTopUp.FastTopUpStep.CONFIRM)
            SoftKeyboardUtils.hideSoftKeyboard(
                requireActivity(),
                requireView().findViewById(R.id.evberia_custom_amount)
            )
        }

        requireView().findViewById<EndCursorEditText>(R.id.evberia_custom_amount)
            .addTextChangedListener(CurrencyTextWatcher(requireView().findViewById(R.id.evberia_custom_amount)))

        requireView().findViewById<EndCursorEditText>(R.id.evberia_custom_amount)
            .setOnEditorActionListener { _, _, _ ->
                val amount =
                    Math.round(requireView().findViewById<EndCursorEditText>(R.id.evberia_custom_amount).text.toString()
                        .replace(",", "").toDouble() * 100)
                // Returning false leaves the keyboard action unconsumed, so the field's default
                // handling still runs when the amount is rejected. Returning true at the end marks
                // the action as handled.
                if (amount < 1) return@setOnEditorActionListener false
                sharedViewModel.viewState.setCustomTopUpAmount(amount)
                sharedViewModel.viewState.setFastTopUpStep(ViewStateTopUp.FastTopUpStep.CONFIRM)
                SoftKeyboardUtils.hideSoftKeyboard(
                    requireActivity(),
                    requireView().findViewById(R.id.evberia_custom_amount)
                )
                return@setOnEditorActionListener true
            }

        // The first three lambdas are the preset buttons, and they match indexes 0, 1 and 2 of
        // topUpAmountTitles. The fourth only reveals the custom field and leaves the step at
        // AMOUNT until the custom amount is confirmed.
        requireView().findViewById<EvberiaAmountButtonView>(R.id.evberia_amounts_view).setOnClick(
            {
                sharedViewModel.viewState.setTopUpCode(0)
                sharedViewModel.viewState.setUsingCustomAmount(false)
                // Presets skip the custom-amount entry and go straight to the confirm step, with
                // setUsingCustomAmount(false) hiding the custom field.
                sharedViewModel.viewState.setFastTopUpStep(ViewStateTopUp.FastTopUpStep.CONFIRM)
            },
            {
                sharedViewModel.viewState.setTopUpCode(1)
                sharedViewModel.viewState.setUsingCustomAmount(false)
                sharedViewModel.viewState.setFastTopUpStep(ViewStateTopUp.FastTopUpStep.CONFIRM)
            },
            {
                sharedViewModel.viewState.setTopUpCode(2)
                sharedViewModel.viewState.setUsingCustomAmount(false)
                sharedViewModel.viewState.setFastTopUpStep(ViewStateTopUp.FastTopUpStep.CONFIRM)
            },
            { sharedViewModel.viewState.setUsingCustomAmount(true) }
        )

        requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).setOnClickListener {
            // Loading state from combinedLoading disables this button while an action runs.
            sharedViewModel.initiateTopUpAction()
        }

        // Choosing the card option or the Ozow option records the method as a boolean flag and
        // moves on to amount selection.
        requireView().findViewById<EvberiaPaymentMethodView>(R.id.evberia_pay_method_cards)
            .setCardOnClick {
                sharedViewModel.viewState.setToppingUpWithCard(true)
                sharedViewModel.viewState.setFastTopUpStep(
                    ViewStateTopUp.FastTopUpStep.AMOUNT)
            }

        requireView().findViewById<EvberiaPaymentMethodView>(R.id.evberia_pay_method_cards)
            .setOzowOnClick {
                sharedViewModel.viewState.setToppingUpWithCard(false)
                sharedViewModel.viewState.setFastTopUpStep(
                    ViewStateTopUp.FastTopUpStep.AMOUNT)
            }

        requireView().findViewById<ImageView>(R.id.evberia_fee_info).setOnClickListener {
            PopupUtils.showOkPopup(
                requireContext(),
                PopupResourceMessage(
                    R.string.evberia_title_instant_top_up_fee,
                    R.string.evberia_message_instant_top_up_fee
                )
            )
        }

        requireView().findViewById<TextView>(R.id.evberia_remove_card).setOnClickListener {
            // The title shows the stored card's last four digits. Cancel just closes the dialog,
            // and only the positive button calls removeCardAction.
            AlertDialog.Builder(requireContext())
                .setTitle(
                    getString(
                        R.string.evberia_action_remove_card_short,
                        sharedViewModel.viewState.wallet.value?.last4CardDigits
                    )
                )
                .setMessage(R.string.evberia_message_remove_card_are_you_sure)
                .setNegativeButton(R.string.evberia_action_cancel) { dialog, which -> }
                .setPositiveButton(R.string.evberia_action_card_remove) { dialog, which ->
                    sharedViewModel.removeCardAction()
                }.show()
        }

        requireView().findViewById<LinearLayout>(R.id.evberia_accept_fee).setOnClickListener {
            // The whole fee row is the toggle. The checkbox inside it forwards its own clicks
            // here.
            sharedViewModel.viewState.toggleChargeAccepted()
        }

        requireView().findViewById<CheckBox>(R.id.evberia_accept_fee_checkbox)
            .setOnClickListener {
                // The CheckBox's own toggle is overwritten by the isChargeAccepted observer, which
                // sets isChecked from the view model. The box therefore always shows the
                // view-model value, and each tap toggles it only once.
                requireView().findViewById<LinearLayout>(R.id.evberia_accept_fee).performClick()
            }

        requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_1_selector)
            .setOnClickListener {
                // Each section header returns to its own step. Header 1 goes back to METHOD and
                // header 2 goes back to AMOUNT.
                sharedViewModel.viewState.goToPreviousTopUpStep(ViewStateTopUp.FastTopUpStep.METHOD)
            }

        requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_2_selector)
            .setOnClickListener {
                sharedViewModel.viewState.goToPreviousTopUpStep(ViewStateTopUp.FastTopUpStep.AMOUNT)
            }

        // Without stored card digits the card option shows a plain label, and the remove-card text
        // keeps whatever it held. Its visibility is driven separately by hasCard.
        sharedViewModel.viewState.wallet.observe(viewLifecycleOwner) { wallet ->
            if (wallet.last4CardDigits.isNullOrEmpty()) {
                requireView().findViewById<EvberiaPaymentMethodView>(R.id.evberia_pay_method_cards)
                    .setCardOptionTitle(getString(R.string.evberia_text_card_plain))
            } else {
                requireView().findViewById<EvberiaPaymentMethodView>(R.id.evberia_pay_method_cards)
                    .setCardOptionTitle(
                        getString(
                            R.string.evberia_text_card_short,
                            wallet.last4CardDigits
                        )
                    )
                requireView().findViewById<TextView>(R.id.evberia_remove_card).text =
                    getString(
                        R.string.evberia_action_remove_card_short,
                        wallet.last4CardDigits
                    )
            }
        }

        // Expects at least three titles, one for each preset button.
        sharedViewModel.viewState.topUpAmountTitles.observe(viewLifecycleOwner) {
            val buttonsView = requireView().findViewById<EvberiaAmountButtonView>(R.id.evberia_amounts_view)
            buttonsView.setButtonOneTitle(it[0])
            buttonsView.setButtonTwoTitle(it[1])
            buttonsView.setButtonThreeTitle(it[2])
        }

        sharedViewModel.combinedLoading.observe(viewLifecycleOwner) {
            requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).isEnabled =
                !it
            requireView().findViewById<TextView>(R.id.evberia_remove_card).isEnabled = !it
        }

        // Captured once here so the fee observer can format its text without calling
        // requireContext() each time.
        val ctx = requireContext()

        // The fee is treated as a fraction and shown with one decimal. For example, 0.025 becomes
        // 2.5, formatted as "2.5%". String.format uses the default locale, so a comma decimal
        // separator is replaced with a dot. The result is written back into the view state, not
        // into a view.
        sharedViewModel.viewState.topUpFee.observe(viewLifecycleOwner) {
            sharedViewModel.viewState.setTopUpFastHintText(ctx.getString(
                R.string.evberia_text_fast_info,
                "${String.format("%.1f", it * 100).replace(",", ".")}%"
            ))
        }

        sharedViewModel.viewState.isUsingCustomAmount.observe(viewLifecycleOwner) {
            // GONE removes the custom field from layout when a preset is in use.
            requireView().findViewById<LinearLayout>(R.id.evberia_custom_amount_container).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        sharedViewModel.viewState.totalTopUpAmountText.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.evberia_top_up_amount).text = it
        }

        sharedViewModel.viewState.feeChargeText.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.evberia_accept_fee_text).text =
                getString(
                    R.string.evberia_text_accept_top_up_fee,
                    it
                )
        }

        sharedViewModel.viewState.selectedTopUpText.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.evberia_selected_amount).text = it
        }

        sharedViewModel.viewState.isChargeAccepted.observe(viewLifecycleOwner) {
            // Accepting the fee also colours the total in the accent colour and reveals the
            // proceed button. INVISIBLE keeps the button's space, so the layout does not shift
            // when it toggles.
            requireView().findViewById<CheckBox>(R.id.evberia_accept_fee_checkbox).isChecked = it
            requireView().findViewById<TextView>(R.id.evberia_top_up_amount).setTextColor(
                if (it) accentColor else grayColor
            )
            requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).visibility =
                if (it) View.VISIBLE else View.INVISIBLE
        }

        sharedViewModel.viewState.hasCard.observe(viewLifecycleOwner) {
            requireView().findViewById<TextView>(R.id.evberia_remove_card).visibility =
                if (it) View.VISIBLE else View.GONE
        }

        // This observer and the one on isToppingUpWithCard both set the proceed button's label.
        // Whichever emits last decides the text shown.
        sharedViewModel.viewState.hasCardAndIsUsingCard.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).text =
                    getString(R.string.evberia_action_charge_card)
            } else {
                requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).text =
                    getString(R.string.evberia_action_proceed)
            }
        }

        sharedViewModel.viewState.isToppingUpWithCard.observe(viewLifecycleOwner) {
            if (it) {
                requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).text =
                    getString(R.string.evberia_action_charge_card)
            } else {
                requireView().findViewById<AppCompatButton>(R.id.evberia_proceed).text =
                    getString(R.string.evberia_action_proceed)
            }
        }

        sharedViewModel.viewState.topUpMethodResource.observe(viewLifecycleOwner) {
            requireView().findViewById<ImageView>(R.id.evberia_selected_payment)
                .setImageResource(it)
        }

        // Every step change first resets the screen. It deselects all preset buttons, puts the
        // default text back in the custom field and greys all three section titles. The branch
        // below then darkens only the active title. For example, going back from CONFIRM to AMOUNT
        // shows no preset selected, although the view state still holds the previous amount.
        sharedViewModel.viewState.fastTopUpStepProgress.observe(viewLifecycleOwner) {
            requireView().findViewById<EvberiaAmountButtonView>(R.id.evberia_amounts_view)
                .deselectAllButtons()
            requireView().findViewById<EndCursorEditText>(R.id.evberia_custom_amount)
                .setText(R.string.evberia_text_default_amount)
            requireView().findViewById<TextView>(R.id.evberia_fast_section_1_title)
                .setTextColor(disabledGrayColor)
            requireView().findViewById<TextView>(R.id.evberia_fast_section_2_title)
                .setTextColor(disabledGrayColor)
            requireView().findViewById<TextView>(R.id.evberia_fast_section_3_title)
                .setTextColor(disabledGrayColor)
            when (it) {
                // Only the method section is open. The payment icon and amount summary are
                // INVISIBLE rather than GONE, so the header rows keep their size.
                ViewStateTopUp.FastTopUpStep.METHOD -> {
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_1).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_2).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_3).visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.evberia_selected_payment).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.evberia_selected_amount).visibility =
                        View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.evberia_fast_section_1_title)
                        .setTextColor(blackColor)
                }
                // With a method chosen, its icon is shown in the header, while the amount summary
                // stays hidden until CONFIRM.
                ViewStateTopUp.FastTopUpStep.AMOUNT -> {
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_1).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_2).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_3).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.evberia_fast_section_2_title)
                        .setTextColor(blackColor)
                    requireView().findViewById<ImageView>(R.id.evberia_selected_payment).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.evberia_selected_amount).visibility =
                        View.INVISIBLE
                }
                // Both summaries are visible so the user can check the method and amount next to
                // the fee acceptance row.
                ViewStateTopUp.FastTopUpStep.CONFIRM -> {
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_1).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_2).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.evberia_fast_section_3).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.evberia_fast_section_3_title)
                        .setTextColor(blackColor)
                    requireView().findViewById<TextView>(R.id.evberia_selected_amount).visibility =
                        View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.evberia_selected_payment).visibility =
                        View.VISIBLE
                }
            }
        }

    }

}
