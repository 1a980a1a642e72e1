/*
 * Shows the last step of the token editor. It displays the charge amount and a sentence that names
 * the token type, both taken from the view model shared with the parent editor fragment, and it
 * rewrites them whenever those live values change.
 */
package za.co.evberia.pay.lib.presentation.scene.token.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.koin.getViewModelCustom
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenEditor
import za.co.evberia.pay.lib.utils.toCurrencyString

class FragmentTokenConfirmation: Fragment(R.layout.evberia_fragment__token_add_confirmation), EvberiaKoinComponent {

    /**
     * Looked up through the parent fragment, so this page reads the same editor state that the
     * other steps write. It is lazy, so the lookup happens on first use in onViewCreated, when the
     * parent is attached.
     */
    private val sharedViewModel: ViewModelTokenEditor by lazy {
        requireParentFragment().getViewModelCustom()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedViewModel.viewState.tokenCost.observe(viewLifecycleOwner, object : Observer<Long> {
            override fun onChanged(t: Long) {
                // Uses toCurrencyString to format the Long cost before it is shown.
                requireView().findViewById<TextView>(R.id.evberia_text_token_charge_amount).text = t.toCurrencyString()
            }
        })

        sharedViewModel.viewState.tokenType.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                // The token type is placed into the charge info format string.
                requireView().findViewById<TextView>(R.id.evberia_text_token_charge_info).text =
                    getString(R.string.evberia_text_token_charge_info, t)
            }
        })

    }
}
