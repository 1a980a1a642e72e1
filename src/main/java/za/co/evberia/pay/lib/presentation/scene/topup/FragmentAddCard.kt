package za.co.evberia.pay.lib.presentation.scene.topup

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import java.io.InputStream

import org.koin.android.ext.android.getKoin as getComponentKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent

internal class FragmentAddCard : Fragment(R.layout.evberia_fragment__add_card), EvberiaKoinComponent {
    // View model shared across the top up navigation graph
    private val sharedViewModel: ViewModelTopUp by lazy {
        // The store comes from the top_up_scene graph entry, so every fragment in that graph
        // resolves the same ViewModelTopUp; being lazy, it is first built when a callback or
        // onViewCreated touches it.
        val viewModelStore = findNavController().getViewModelStoreOwner(R.id.top_up_scene).viewModelStore
        getComponentKoin().getViewModel(ViewModelParameter(ViewModelTopUp::class, null, null, viewModelStore = viewModelStore))
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<WebView>(R.id.evberia_card_web_view).settings.javaScriptEnabled = true

        requireView().findViewById<WebView>(R.id.evberia_card_web_view).webViewClient = object : WebViewClient() {
            // Older error overload, used by platforms before the request-based one; every error it
            // reports counts as a card failure.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                sharedViewModel.viewState.isCardTopUpSuccess.postValue(ViewStateTopUp.CardResult.CardFailure(description))
            }

            override fun onReceivedError(view: WebView, req: WebResourceRequest, rerr: WebResourceError) {
                // Only main-frame failures fail the flow; a failing sub-resource such as an image
                // is ignored.
                if (req.isForMainFrame) {
                    sharedViewModel.viewState.isCardTopUpSuccess.postValue(ViewStateTopUp.CardResult.CardFailure(rerr.description.toString()))
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return if (handleWebCommand(request.url)) {
                    true
                } else super.shouldOverrideUrlLoading(view, request)
            }

            // String overload for older platforms; false lets the WebView load any URL not
            // handled.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleWebCommand(Uri.parse(url))
            }
        }

        val data: InputStream = resources.openRawResource(R.raw.evberia_chdloader)
        // The "newCard" argument must be present, or !! throws. The charged amount is amount plus
        // fee, so amount 100 with fee 5 fills the amount slot with 105 and the fee slot with 5.
        val ncArg: NewCard = requireArguments().getParcelable("newCard")!!
        // Fill the placeholders of the card loader page template
        val webCode: String = data.readTextFile().replace("\$data-chd-host", getString(R.string.evberia_chd_url))
                                                    .replace("\$data-wallet-id", ncArg.walletID)
                                                    .replace("\$data-amount", (ncArg.amount.plus(ncArg.fee)).toString())
                                                    .replace("\$data-fee-amount", ncArg.fee.toString())
                                                    .replace("\$data-card-payment-live", if (ncArg.isLive) "true" else "false")

        // The base URL puts the page under the same custom scheme that handleWebCommand checks, so
        // relative links resolve there.
        requireView().findViewById<WebView>(R.id.evberia_card_web_view).loadDataWithBaseURL("evberia://app", webCode, "text/html", "UTF-8", null)


        (sharedViewModel.viewState.isCardTopUpSuccess).observe(viewLifecycleOwner, { it: ViewStateTopUp.CardResult? ->
            when(it) {
                is ViewStateTopUp.CardResult.CardFailure -> {
                    Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
                }
                is ViewStateTopUp.CardResult.CardSuccess -> {
                    // requireActivity throws IllegalStateException when the fragment is detached;
                    // that case is ignored.
                    try { requireActivity().onBackPressed() } catch (ex: IllegalStateException) {  }
                }
                else -> {}
            }
        })
    }

    /**
     * Reads the whole stream as UTF-8 text, and use closes the reader and stream afterwards.
     */
    private fun InputStream.readTextFile(): String { return bufferedReader().use { it.readText() } }

    // Handles evberia:// callbacks coming from the card page
    private fun handleWebCommand(url: Uri): Boolean {
        if (url.scheme.equals("evberia") && url.host.equals("close")) {
            sharedViewModel.viewState.isCardTopUpSuccess.postValue(ViewStateTopUp.CardResult.CardSuccess(url))

            return true
        }
        else if (url.scheme.equals("evberia") && url.host.equals("card")) {
            sharedViewModel.cardTopUpAction(url.getQueryParameter("CardID")!!)

            sharedViewModel.viewState.isCardTopUpSuccess.postValue(ViewStateTopUp.CardResult.CardSuccess(url))

            return true
        }

        // Any other scheme or host is left for the WebView to load.
        return false
    }
}
