/*
 * Lets the user search wallet contacts. Text typed in the search box is pushed to the view model,
 * its debounced text triggers a search, and the results fill AdapterContacts. The fragment then
 * switches between the list and a message view. A contact is chosen through
 * viewModel.chooseContact, either by a tap or from the walletId and contactName arguments. The
 * view model also drives a loader through its loading LiveData, and all observers are tied to
 * viewLifecycleOwner so they stop when the view is destroyed.
 */
package za.co.evberia.pay.lib.presentation.scene.transfer

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.evberia_fragment__search_wallet.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.utils.SoftKeyboardUtils
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

class FragmentSearchWallet :
    NavFragment(
        contentLayoutId = R.layout.evberia_fragment__search_wallet,
        ) {

    private val viewModel: ViewModelSearchWallet by viewModel()
    private val sharedPrefManager: SharedPreferenceManager by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers(viewModel)
        val contactsAdapter = AdapterContacts { walletId: String, contactName: String ->
            viewModel.chooseContact(walletId, contactName)
        }
        val extras = requireArguments()
        // Both arguments must be present, or !! throws; empty strings are allowed and mean nothing
        // is preselected.
        val walletId = extras.getString("walletId")!!
        val contactName = extras.getString("contactName")!!

        // A contact passed in by the caller is chosen at once, before any search runs; both values
        // must be non-empty.
        if(walletId.isNotEmpty() && contactName.isNotEmpty()){
            viewModel.chooseContact(walletId, contactName)
        }

        // The list's own size does not depend on how many contacts it holds, so RecyclerView can
        // skip relayout when content changes.
        view.v_contacts.setHasFixedSize(true)
        view.v_contacts.layoutManager = LinearLayoutManager(requireContext())
        view.v_contacts.adapter = contactsAdapter

        view.v_toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        val ctx = requireContext()

        view.v_search_box.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val searchText = it.toString()
                    viewModel.updateSearchText(searchText)
                    // Clearing the box shows the prompt right away instead of waiting for a search
                    // result.
                    if (searchText == "") {
                        requireView().v_contacts.visibility = View.INVISIBLE
                        requireView().v_empty_search.visibility = View.VISIBLE
                        requireView().v_empty_search.setText(R.string.evberia_text__no_search_wallet)
                    }
                }
            }
        })

        view.v_search_box.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                ImageViewCompat.setImageTintList(
                    view.v_search_icon,
                    ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.evberia_accent_standard))
                )
            } else {
                ImageViewCompat.setImageTintList(
                    view.v_search_icon,
                    ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.evberia_text_secondary))
                )
            }
        }

        // Pressing the keyboard action sends the current text again and hides the keyboard;
        // returning true marks the action as handled.
        view.v_search_box.setOnEditorActionListener { _, _, _ ->
            viewModel.updateSearchText(requireView().v_search_box.text.toString())
            SoftKeyboardUtils.hideSoftKeyboard(requireActivity(), requireView().v_search_box)
            true
        }

        // search runs only on the debounced text, not on each keystroke passed to
        // updateSearchText.
        viewModel.debouncedSearchText.observe(viewLifecycleOwner, Observer {
            viewModel.search(it)
        })

        viewModel.searchResults.observe(viewLifecycleOwner, Observer {
            // The scroll position is saved before the diff update and restored after it, so the
            // list does not jump when results change.
            val recyclerViewState = requireView().v_contacts.layoutManager!!.onSaveInstanceState()
            contactsAdapter.updateContacts(it)
            requireView().v_contacts.layoutManager!!.onRestoreInstanceState(recyclerViewState)
            val firstContact = it.firstOrNull()
            if (firstContact == null) {
                requireView().v_contacts.visibility = View.INVISIBLE
                requireView().v_empty_search.visibility = View.VISIBLE
                // An empty result with an empty box is the initial prompt; with text in the box,
                // it means nothing matched.
                if (requireView().v_search_box.text.toString().isEmpty()) {
                    requireView().v_empty_search.setText(R.string.evberia_text__no_search_wallet)
                } else {
                    requireView().v_empty_search.setText(R.string.evberia_text__no_result_search_wallet)
                }
            } else {
                // Only the first result is compared with the user's own wallet ID; on a match the
                // whole list is hidden, so results [own wallet, other] show only the
                // no-self-transfer message.
                if (firstContact.walletID == sharedPrefManager.walletId) {
                    requireView().v_contacts.visibility = View.INVISIBLE
                    requireView().v_empty_search.visibility = View.VISIBLE
                    requireView().v_empty_search.setText(R.string.evberia_text__no_self_transfer)
                } else {
                    requireView().v_contacts.visibility = View.VISIBLE
                    requireView().v_empty_search.visibility = View.INVISIBLE
                }
            }

        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // INVISIBLE, unlike GONE, keeps the loader's space in the layout.
            requireView().v_loader.visibility = if (it) View.VISIBLE else View.INVISIBLE
        })
    }
}
