/*
 * Lets the user enter a token's hex number as groups of four characters separated by spaces. The
 * number can come from typing, from an NFC read reported by the host activity, or from a QR scan
 * requested through the parent fragment's ViewModelTokenEditor. The text watcher normalises each
 * edit and writes it to viewState.inputHex. An observer of that LiveData writes outside changes
 * back into the field only when they differ.
 */
package za.co.evberia.pay.lib.presentation.scene.token.fragments

import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.evberia_fragment__token_number.view.*
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.koin.getViewModelCustom
import za.co.evberia.pay.lib.presentation.common.IEvberiaHostActivity
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenEditor

class FragmentTokenNumber : Fragment(R.layout.evberia_fragment__token_number),
    EvberiaKoinComponent {

    private val sharedViewModel: ViewModelTokenEditor by lazy {
        // Taken from the parent fragment, so the editor state lives with the parent rather than
        // with this fragment.
        requireParentFragment().getViewModelCustom<ViewModelTokenEditor>()
    }

    private val hostActivity: IEvberiaHostActivity by lazy {
        requireActivity() as IEvberiaHostActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a camera, the end icon that starts a QR scan is removed.
        if (!requireActivity().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            requireView().v_token_number_container.endIconMode = TextInputLayout.END_ICON_NONE
        }

        // getDefaultAdapter returns null when the device has no NFC. The callback is registered
        // only when NFC exists and is enabled, and onDestroy clears it again.
        NfcAdapter.getDefaultAdapter(requireContext()).run {
            if (this != null && this.isEnabled) {
                requireView().evberia_nfc_enabled.visibility = View.VISIBLE
                hostActivity.onNfcTokenHex = { tokenHex ->
                    requireView().v_token_number.setText(tokenHex)
                }
            }
        }

        requireView().v_token_number_container.setEndIconOnClickListener {
            sharedViewModel.scanTokenQrAction()
        }

        requireView().v_token_number.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                requireView().v_token_number.hint = ""
            } else {
                requireView().v_token_number.setHint(R.string.evberia_text__token_number_placeholder)
            }
        }

        requireView().v_token_number?.apply {
            // 19 characters holds 16 hex characters plus three separating spaces.
            filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(19))

            addTextChangedListener(
                object : TextWatcher {

                    private val space: Char = ' '

                    // Each change to s here calls this watcher again, so both passes must leave
                    // text that is already formatted unchanged.
                    override fun afterTextChanged(s: Editable) {
                        //remove spaces that are not at a group separator position (4, 9, 14) or that end the text
                        var idx = 0
                        while (idx < s.length) {
                            if (space == s[idx]) {
                                // Valid spaces sit where idx + 1 is a multiple of 5. For example,
                                // in "AB CD" the space at index 2 goes, and a space at the end of
                                // the text always goes.
                                if ((idx + 1) % 5 != 0 || idx + 1 == s.length) {
                                    s.delete(idx, idx + 1)
                                    continue //check again this index, since there are possibility for more than 1 space around here
                                }
                            }

                            idx++
                        }

                        //insert a space after every group of 4 characters
                        idx = 4
                        // Example: "ABCDEF" gets a space at index 4, giving "ABCD EF", and the
                        // next check is at index 9.
                        while (idx < s.length) {
                            if (s[idx] != space) {
                                s.insert(idx, "" + space)
                            }
                            idx += 5
                        }

                        sharedViewModel.viewState.inputHex.value = s.toString()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }
                })
        }

        sharedViewModel.viewState.inputHex.observe(viewLifecycleOwner) { inputHex ->
            requireView().v_token_number?.let { tokenPin ->
                if ("${tokenPin.text}" != inputHex) {
                    tokenPin.setText(inputHex)
                    tokenPin.setSelection(tokenPin.length())
                }
            }
        }


        sharedViewModel.loading.observe(viewLifecycleOwner) { loading ->
            requireView().v_token_number_container.isEnabled = loading.not()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        (requireActivity() as IEvberiaHostActivity).onNfcTokenHex = null
    }
}
