/*
 * Hosts the multi-step token editor. A non-swiping pager holds the step pages, and this fragment's
 * view model owns the input and the current section. The arguments seed that state, and the
 * section live value then picks the visible page and the lit tab, and decides whether back returns
 * to the previous step. The next button asks the view model to save or advance, and its label and
 * icon depend on whether an existing token is being edited.
 */
package za.co.evberia.pay.lib.presentation.scene.token.fragments

import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer

import org.koin.androidx.viewmodel.ext.android.getViewModel

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.koin.setupKoinFragmentFactoryCustom
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.scene.token.PagerAdapterTokenEditor
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenEditor
import za.co.evberia.pay.lib.presentation.utils.SoftKeyboardUtils
import za.co.evberia.pay.lib.presentation.views.EvberiaTabIndicator
import za.co.evberia.pay.lib.presentation.views.ViewPagerSwipeLess

class FragmentTokenEditor : NavFragment(R.layout.evberia_fragment__token_editor) {

    /**
     * Assigned near the end of onViewCreated. The section observer reads it, but LiveData only
     * delivers once the view lifecycle is started, and by then it is set.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Created on first use. The child pages look it up through this fragment as their parent.
     */
    private val viewModel: ViewModelTokenEditor by lazy(mode = LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupKoinFragmentFactoryCustom()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupObservers(viewModel)

        val adapter = PagerAdapterTokenEditor(childFragmentManager)
        requireView().findViewById<ViewPagerSwipeLess>(R.id.evberia_add_token_pager).adapter = adapter
        // Swiping is off, so the page changes only when the section observer below sets
        // currentItem.
        requireView().findViewById<ViewPagerSwipeLess>(R.id.evberia_add_token_pager).setPagingEnabled(false)

        /// Handle fragment args
        val args = requireArguments()
        // The cast throws if "section" is missing or is not an EditorSection. A missing tokenHex
        // becomes "", and token may be null.
        val section = args.get("section") as EditorSection
        val tokenHex: String = args.getString("tokenHex") ?: ""
        val token: Token? = args.getParcelable("token")

        viewModel.viewState.resetInput(token)
        viewModel.viewState.setHex(tokenHex)
        viewModel.viewState.setSection(section)

        requireView().findViewById<Toolbar>(R.id.v_toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                requireActivity().onBackPressed()
            }
        })

        requireView().findViewById<AppCompatButton>(R.id.evberia_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(button : View) {
                // The view model decides whether to save or to move to the next step. The keyboard
                // is hidden in both cases.
                viewModel.linkTokenSaveOrNextAction()
                SoftKeyboardUtils.hideSoftKeyboard(requireActivity(), view)
            }
        })

        requireView().findViewById<EvberiaTabIndicator>(R.id.evberia_tab_indicator)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Tapping the indicator goes through onBackPressed, so it follows the same
                    // rules as the back callback below.
                    requireActivity().onBackPressed()
                }
            })

        viewModel.loading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(loading: Boolean) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.evberia_loader)
                    .visibility = if (loading) View.VISIBLE else View.INVISIBLE
            }
        })

        viewModel.imageUploadingOrLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(loading: Boolean) {
                // The button stays disabled while an image upload or a load is in progress.
                requireView().findViewById<AppCompatButton>(R.id.evberia_next)
                        .isEnabled = !loading
            }
        })

        // isEditing is read once, after the arguments have seeded the state, and it is not
        // observed. The button style chosen here therefore stays the same for this view.
        if (viewModel.viewState.isEditing) {
            requireView().findViewById<AppCompatButton>(R.id.evberia_next).setText(R.string.evberia_action_save)
            requireView().findViewById<EvberiaTabIndicator>(R.id.evberia_tab_indicator)
                    .visibility = View.GONE
            requireView().findViewById<AppCompatButton>(R.id.evberia_next)
                    .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(requireContext(), R.drawable.evberia_check_24),
                            null)
        } else {
            requireView().findViewById<AppCompatButton>(R.id.evberia_next).setText(R.string.evberia_action_next)
            requireView().findViewById<EvberiaTabIndicator>(R.id.evberia_tab_indicator)
                    .visibility = View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.evberia_next)
                    .setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            ContextCompat.getDrawable(requireContext(), R.drawable.evberia_arrow_forward_24),
                            null)
        }

        // Handle changing or current section.
        viewModel.viewState.section.observe(viewLifecycleOwner, object : Observer<EditorSection> {
            override fun onChanged(activeSection: EditorSection) {
                // The section value doubles as the pager position, so the enum order must match
                // the adapter's page order.
                requireView().findViewById<ViewPagerSwipeLess>(R.id.evberia_add_token_pager)
                    .currentItem = activeSection.value
                // Move one ahead to start displaying tab indicators.
                requireView().findViewById<EvberiaTabIndicator>(R.id.evberia_tab_indicator)
                        .setActiveTab(activeSection.value + 1)
                // Back is intercepted only after the first step while creating a token. On
                // EnterTokenHex, or when editing, the callback is off and back leaves the fragment
                // normally.
                onBackPressedCallback.isEnabled = activeSection.value != 0 && !viewModel.viewState.isEditing
            }
        })

        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.viewState.previousAction()
            }
        }

        // Bound to the view lifecycle, so the dispatcher drops it when the view is destroyed.
        // onDestroyView also removes it directly.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onBackPressedCallback.remove()
    }

    /**
     * Each value serves both as a pager index and as the key for fromValue.
     */
    enum class EditorSection(val value: Int) {
        EnterTokenHex(0),
        Profile(1),
        DailyLimit(2),
        Confirm(3);

        companion object {
            /**
             * Maps 0 to 3 back to their sections. Any other number throws an Error instead of
             * returning null.
             */
            fun fromValue(value: Int) = when(value) {
                0 -> EnterTokenHex
                1 -> Profile
                2 -> DailyLimit
                3 -> Confirm
                else -> throw Error("EditorSection::fromValue -> \'$value\' is not a valid value.")
            }
        }
    }
}
