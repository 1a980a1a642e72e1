/*
 * Edits a token's daily spend limit. Typed text goes through a currency text watcher into the
 * shared editor state, and the state is written back into the field only when it differs, so the
 * two stay in sync without feeding each other. It also puts the token type into the hint and
 * disables the field while the view model is loading.
 */
package za.co.evberia.pay.lib.presentation.scene.token.fragments

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.koin.getViewModelCustom
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.common.CurrencyTextWatcher
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenEditor
import za.co.evberia.pay.lib.presentation.views.EndCursorEditText

class FragmentTokenDailyLimit: Fragment(R.layout.evberia_fragment__token_daily_limit), EvberiaKoinComponent {

    /**
     * Resolved from the parent fragment, so the limit entered here is held in the same editor
     * state that the confirmation step and the host read.
     */
    private val sharedViewModel: ViewModelTokenEditor by lazy {
        requireParentFragment().getViewModelCustom()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EndCursorEditText>(R.id.evberia_token_daily_limit)
            .addTextChangedListener(object : CurrencyTextWatcher(
                requireView().findViewById(R.id.evberia_token_daily_limit)
            ) {
                // Hook of CurrencyTextWatcher. Whatever text the field holds at that point is
                // stored as the daily limit input.
                override fun afterUpdate(s: Editable) {
                    sharedViewModel.viewState.setDailyLimitInput(s.toString())
                }
            })

        sharedViewModel.viewState.inputDailyLimit.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                // Skips setText when the field already shows this value. Writing it back would run
                // the text watcher again and reset the text the user is typing.
                if (t != requireView().findViewById<EndCursorEditText>(R.id.evberia_token_daily_limit).text.toString()) {
                    requireView().findViewById<EndCursorEditText>(R.id.evberia_token_daily_limit)
                            .setText(t)
                }
            }
        })

        sharedViewModel.viewState.tokenType.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                // A null type leaves the hint as it is. Otherwise the literal "card/band" in the
                // hint resource is replaced with the type.
                t?.let {
                    requireView().findViewById<TextView>(R.id.evberia_daily_limit_hint).text =
                        getString(R.string.evberia_text_daily_spend_hint).replace("card/band", t)
                }
            }
        })

        sharedViewModel.loading.observe(viewLifecycleOwner, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                // Disabled only when loading is exactly true. False or null leave the field
                // editable.
                requireView().findViewById<EndCursorEditText>(R.id.evberia_token_daily_limit)
                        .isEnabled = t != true
            }
        })

    }
}
