/*
 * Shows the payment history of one Token, which is passed in the fragment arguments under the key
 * "token". On view creation it sets up the payment list, the back navigation, pull-to-refresh and
 * the token header. It then observes ViewModelTokenHistory: loading drives the loader and the
 * refresh spinner, tokenPayments feeds the adapter, and hasPayments switches between the list and
 * the empty message.
 */
package za.co.evberia.pay.lib.presentation.scene.token.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.evberia_fragment__token_history.view.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getViewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.model.TokenPayment
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.scene.token.AdapterTokenPaymentList
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenHistory
import za.co.evberia.pay.lib.utils.PicassoUtils

class FragmentTokenHistory : NavFragment(R.layout.evberia_fragment__token_history) {

    /**
     * Created without synchronisation. This holds as long as it is read only on the main thread,
     * as it is in onViewCreated.
     */
    private val viewModel: ViewModelTokenHistory by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ViewModelTokenHistory>()
    }

    private val picasso: Picasso by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<Picasso>()
    }

    /**
     * The !! throws if the fragment was started without a Token under "token".
     */
    private val token: Token by lazy {
        requireArguments().getParcelable<Token>("token")!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupObservers(viewModel)
        val adapterTokenPaymentList = AdapterTokenPaymentList()

        requireView().v_token_payments.setHasFixedSize(true)
        requireView().v_token_payments.layoutManager = LinearLayoutManager(context)
        requireView().v_token_payments.adapter = adapterTokenPaymentList

        requireView().v_toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().v_swipe_refresh.apply {
            // A pull only asks for a refresh. The spinner is stopped by the loading observer
            // below.
            setOnRefreshListener {
                viewModel.refreshAction(token.tokenID)
            }
            setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.evberia_accent_standard))
        }

        picasso.run {
            // An empty URL loads the blank drawable directly. Any other URL shows that drawable as
            // a placeholder until the image arrives.
            token.tokenImageURL.let { tokenImageURL ->
                (if (tokenImageURL.isEmpty()) {
                    load(R.drawable.evberia_image_blank)
                } else {
                    load(tokenImageURL).placeholder(R.drawable.evberia_image_blank)
                }).into(
                    requireView().v_token_image,
                    PicassoUtils.newCircleImageTransformCallback(
                        requireView().v_token_image,
                        resources
                    )
                )
            }
        }

        requireView().v_token_name.text = token.name
        requireView().v_token_number.text = token.tokenHexLast6Digits

        viewModel.loading.observe(viewLifecycleOwner) { loading: Boolean ->
            requireView().v_loader.visibility =
                if (loading) View.VISIBLE else View.INVISIBLE
            // Any loading emission, true or false, ends a spinner started by a pull.
            requireView().v_swipe_refresh.isRefreshing = false
        }

        viewModel.tokenPayments.observe(viewLifecycleOwner) { tokenPayments: List<TokenPayment> ->
            val listState: Parcelable? = requireView().v_token_payments.layoutManager!!.onSaveInstanceState()

            adapterTokenPaymentList.updatePendingPayments(tokenPayments)
            requireView().v_token_payments.layoutManager!!.onRestoreInstanceState(listState)
        }

        viewModel.hasPayments.observe(viewLifecycleOwner) { hasPayments: Boolean ->
            requireView().v_token_payments.visibility = if (hasPayments) View.VISIBLE else View.INVISIBLE
            requireView().v_empty_transactions.visibility = if (hasPayments) View.INVISIBLE else View.VISIBLE
        }

        // Called last so every observer is attached before the first results arrive.
        viewModel.initialLoadAction(token.tokenID)
    }
}
