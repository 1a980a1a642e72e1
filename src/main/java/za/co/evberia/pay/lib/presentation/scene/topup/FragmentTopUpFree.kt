/*
 * Shows the FREE top-up tab inside the top-up scene's pager, sharing the scene's ViewModelTopUp
 * through the top_up_scene graph store. On view creation it sets the free hint text and keeps the
 * reference button's label in step with the wallet's account reference. Two buttons copy their own
 * current label to the clipboard and confirm with a toast. A third button opens a URL from string
 * resources through an ACTION_VIEW intent.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentCallbacks
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.koin.getViewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent

class FragmentTopUpFree : Fragment(), EvberiaKoinComponent {

    /**
     * This resolves the same graph-scoped instance that FragmentTopUp uses, so the hint text set
     * here reaches the parent's hint observer.
     */
    private val sharedViewModel: ViewModelTopUp by lazy {
        val storeOwner = findNavController().getViewModelStoreOwner(R.id.top_up_scene)
        // ComponentCallbacks.getKoin returns this EvberiaKoinComponent's Koin, the library's context
        val callbacks: ComponentCallbacks = this
        callbacks.getKoin().getViewModel(
            ViewModelParameter(ViewModelTopUp::class, null, null, viewModelStore = storeOwner.viewModelStore)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.evberia_fragment__top_up_free, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The free hint is written again on every view creation, which replaces whatever hint the
        // shared state held before.
        sharedViewModel.viewState.setTopUpFreeHintText(requireContext().getString(R.string.evberia_text_free_info))
        sharedViewModel.viewState.wallet.observe(viewLifecycleOwner, Observer {
            // The button label is refreshed each time wallet emits. The copy handler copies
            // whatever text the button currently shows, so a tap before the first emission copies
            // the layout's default label.
            view.findViewById<AppCompatButton>(R.id.evberia_copy_reference).apply {
                text = it.accountReference
            }
        })

        requireView().findViewById<AppCompatButton>(R.id.evberia_copy_reference).setOnClickListener {
            // If activity is null, the tap is ignored and no copy or toast happens.
            if (activity == null) return@setOnClickListener
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(
                getString(R.string.evberia_text_wallet_reference), requireView().findViewById<AppCompatButton>(
                    R.id.evberia_copy_reference
                ).text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(activity, R.string.evberia_message_reference_copied, Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<AppCompatButton>(R.id.evberia_inline_account).setOnClickListener {
            // This uses the same guard as the reference button. The clip label is the
            // account-number string and the copied text is the button's current label.
            if (activity == null) return@setOnClickListener
            val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(
                getString(R.string.evberia_text_account_number_value), requireView().findViewById<AppCompatButton>(
                    R.id.evberia_inline_account
                ).text)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(activity, R.string.evberia_message_account_number_copied, Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<AppCompatButton>(R.id.evberia_top_up_query).setOnClickListener {
            // The URL is read from resources on every tap and handed to whichever app handles
            // ACTION_VIEW for it.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.evberia_url_top_up_form)))
            startActivity(browserIntent)
        }
    }

}
