/*
 * Runs an instant-EFT payment in a WebView by posting the transaction's fields as a form-encoded
 * body to the payment page, then watches page loads for the redirect that tells the outcome.
 * onPageStarted compares each started URL with the transaction's success, error and cancel URLs.
 * Success resets the fast top-up state, refreshes and sets isSuccessfulTopUp true, while error,
 * cancel or a back press set it false. Any non-null value of isSuccessfulTopUp pops this fragment
 * off the navigation back stack.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import java.net.URLEncoder

import org.koin.android.ext.android.getKoin as getComponentKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.toCurrencyString
import za.co.evberia.pay.lib.domain.model.InstantEftTransaction
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent

internal class FragmentOzow : Fragment(R.layout.evberia_fragment__ozow), EvberiaKoinComponent {
    // View model shared across the top up navigation graph
    private val sharedViewModel: ViewModelTopUp by lazy {
        // Resolved from the top_up_scene graph's store, so this fragment shares one ViewModelTopUp
        // with the rest of the top-up graph.
        val viewModelStore = findNavController().getViewModelStoreOwner(R.id.top_up_scene).viewModelStore
        getComponentKoin().getViewModel(ViewModelParameter(ViewModelTopUp::class, null, null, viewModelStore = viewModelStore))
    }

    /**
     * Assigned in onViewCreated; onDestroyView depends on that having run.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WebView>(R.id.evberia_ozow_web_view).settings.javaScriptEnabled = true

        // The transaction argument must be present, or !! throws.
        val instantEftTransaction = requireArguments().getParcelable<InstantEftTransaction>("ozowTransaction")!!
        // Each value is URL-encoded as UTF-8, so a space becomes "+" and "&" becomes "%26", and no
        // value can split or add a form field.
        val postData = "Amount=" + URLEncoder.encode(instantEftTransaction.amount.toCurrencyString(""), "UTF-8") +
                "&CountryCode=" + URLEncoder.encode(instantEftTransaction.countryCode, "UTF-8") +
                "&CurrencyCode=" + URLEncoder.encode(instantEftTransaction.currencyCode, "UTF-8") +
                "&SiteCode=" + URLEncoder.encode(instantEftTransaction.siteCode, "UTF-8") +
                "&IsTest=" + URLEncoder.encode(instantEftTransaction.isTest.toString(), "UTF-8") +
                "&SuccessUrl=" + URLEncoder.encode(instantEftTransaction.successUrl, "UTF-8") +
                "&CancelUrl=" + URLEncoder.encode(instantEftTransaction.cancelUrl, "UTF-8") +
                "&ErrorUrl=" + URLEncoder.encode(instantEftTransaction.errorUrl, "UTF-8") +
                "&NotifyUrl=" + URLEncoder.encode(instantEftTransaction.notifyUrl, "UTF-8") +
                "&TransactionReference=" + URLEncoder.encode(instantEftTransaction.transactionReference, "UTF-8") +
                "&BankReference=" + URLEncoder.encode(instantEftTransaction.bankReference, "UTF-8") +
                "&Optional1=" + URLEncoder.encode(instantEftTransaction.optional1, "UTF-8") +
                "&HashCheck=" + URLEncoder.encode(instantEftTransaction.hashCheck, "UTF-8")

        // Sent as a POST body; toByteArray encodes the already-escaped text as UTF-8.
        requireView().findViewById<WebView>(R.id.evberia_ozow_web_view).postUrl("https://pay.ozow.com/ ", postData.toByteArray())
        requireView().findViewById<WebView>(R.id.evberia_ozow_web_view).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Matching at page start catches the redirect before its page renders. On success
                // the state is reset and a refresh requested before the flag is set, so the
                // observer pops only after both.
                url?.let { if (it.isSameLocation(instantEftTransaction.successUrl)) {
                    sharedViewModel.viewState.resetFastTopUp()
                    sharedViewModel.refreshAction()
                    sharedViewModel.viewState.setTopUpSuccessful(true) }
                    else if (
                        (it.isSameLocation(instantEftTransaction.errorUrl)) ||
                        (it.isSameLocation(instantEftTransaction.cancelUrl)))
                    { sharedViewModel.viewState.setTopUpSuccessful(false) }
                }
            }

        }

        // Enabled from the start, so back never steps through web history; it reports a failed
        // top-up, which the observer turns into a pop.
        onBackPressedCallback = object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                sharedViewModel.viewState.setTopUpSuccessful(false)
            }
        }
        // Both true and false pop this screen and null is ignored; an IllegalStateException from
        // popBackStack is swallowed.
        sharedViewModel.viewState.isSuccessfulTopUp.observe(viewLifecycleOwner, { it: Boolean? ->
            it?.let { try { findNavController().popBackStack() } catch (ex: IllegalStateException) {  } }
        })
        // Tied to the view lifecycle owner, so the callback is dropped when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Explicit removal as well, in case the callback is still registered when the view goes.
        onBackPressedCallback.remove()
    }

    // Matches a loaded page against a redirect target by scheme, host and path
    private fun String.isSameLocation(target: String?): Boolean {
        // A null or blank redirect target never matches, so an unset URL cannot end the flow.
        if (target.isNullOrBlank()) return false
        val page = Uri.parse(this)
        val expected = Uri.parse(target)
        // Query strings are ignored and trailing slashes trimmed. A page URL differing only in
        // host case, a trailing slash or a query still matches, while a different port does not;
        // with no explicit port both sides give -1.
        return page.scheme.equals(expected.scheme, ignoreCase = true) &&
                page.host.equals(expected.host, ignoreCase = true) &&
                page.port == expected.port &&
                (page.path ?: "").trimEnd('/').equals((expected.path ?: "").trimEnd('/'), ignoreCase = true)
    }
}
