/*
 * Runs a continuous camera barcode scan and parses each result in one of two ways, chosen by the
 * "onlyScanTokenQr" argument: as a token QR only, or as any Evberia QR. Each recognised code goes
 * to the matching ViewModelScan handler. Once a code is accepted, a scanComplete flag blocks
 * further results until the okay popup is dismissed. Camera permission, flashlight state and
 * loading come back from the view model as LiveData. The permission request is made last, after
 * those observers are attached, and the preview resumes only once permission is granted.
 */
package za.co.evberia.pay.lib.presentation.scene.scan

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.koin.androidx.viewmodel.ext.android.viewModel
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.domain.extensions.parseQrToken
import za.co.evberia.pay.lib.domain.extensions.parseEvberiaQr
import za.co.evberia.pay.lib.domain.model.QrCode
import za.co.evberia.pay.lib.presentation.common.NavFragment
import za.co.evberia.pay.lib.presentation.utils.VibeUtils

class FragmentScan : NavFragment(R.layout.evberia_fragment__scan) {

  // Ignores further scans until the popup has been dismissed
  private var scanComplete = false

  private val viewModel by viewModel<ViewModelScan>()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The flag is cleared on every view creation, so a view rebuilt after an earlier scan accepts
    // scans again.
    scanComplete = false

    setupObservers(viewModel)

    requireView().findViewById<Toolbar>(R.id.v_toolbar).setNavigationOnClickListener {
      requireActivity().onBackPressed()
    }

    val onlyScanTokenQr = requireArguments().getBoolean("onlyScanTokenQr", false)

    // The same argument that picks the parser also picks the toolbar title, so the title matches
    // what the scanner will accept.
    requireView().findViewById<Toolbar>(R.id.v_toolbar).setTitle(
      if (onlyScanTokenQr) R.string.evberia_scan_tag_title else R.string.evberia_scan_any_title
    )

    requireView().findViewById<DecoratedBarcodeView>(R.id.evberia_preview).decodeContinuous(object :
      BarcodeCallback {
      override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}

      override fun barcodeResult(barcodeResult: BarcodeResult) {
        // The decoder keeps delivering results while the preview runs, so repeats of the code just
        // accepted are dropped here.
        if (scanComplete) return

        val barcode = barcodeResult.toString()
        val qr = if (onlyScanTokenQr) barcode.parseQrToken() else barcode.parseEvberiaQr()
        // A barcode that the chosen parser rejects yields null and leaves scanComplete false, so
        // scanning goes on silently. Only a recognised code vibrates the device and blocks later
        // scans.
        if (qr != null) {
          VibeUtils.vibrate(requireContext())

          scanComplete = true
          when (qr) {

            is QrCode.CreatedPayment -> viewModel.onCreatedPaymentScan(qr.paymentId)

            is QrCode.PresetPayment -> viewModel.onPresetPaymentScan(
              qr.merchantId,
              qr.reference,
              qr.amount
            )

            is QrCode.CustomPayment -> viewModel.onCustomPaymentScan(
              qr.merchantId,
              qr.reference
            )

            is QrCode.TokenHex -> viewModel.onTokenHexScan(
              qr.tokenHex,
              onlyScanTokenQr
            )

          }
        }
      }

    })
    requireView().findViewById<DecoratedBarcodeView>(R.id.evberia_preview).setStatusText("")

    val activity = requireActivity()
    // Devices without a camera leave the screen through the back action.
    if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      requireActivity().onBackPressed()
    }

    // Without a flash, the flashlight button is hidden, so toggleFlashlight cannot be reached from
    // this screen.
    if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
      requireView().findViewById<FloatingActionButton>(R.id.evberia_flash).visibility = View.GONE
    }

    requireView().findViewById<FloatingActionButton>(R.id.evberia_flash).setOnClickListener {
      viewModel.toggleFlashlight()
    }

    viewModel.cameraPermission.observe(viewLifecycleOwner, Observer {
      // The preview is resumed only when permission is granted. A refusal backs out of the screen.
      if (it) requireView().findViewById<DecoratedBarcodeView>(R.id.evberia_preview).resume()
      else requireActivity().onBackPressed()
    })
    viewModel.flashOn.observe(viewLifecycleOwner, Observer {
      // Torch state and icon both follow the view model's flashOn value, not the button press
      // itself.
      if (it) {
        requireView().findViewById<DecoratedBarcodeView>(R.id.evberia_preview).setTorchOn()
        requireView().findViewById<FloatingActionButton>(R.id.evberia_flash).setImageResource(
          R.drawable.evberia_ic_flashon
        )
      } else {
        requireView().findViewById<DecoratedBarcodeView>(R.id.evberia_preview).setTorchOff()
        requireView().findViewById<FloatingActionButton>(R.id.evberia_flash).setImageResource(
          R.drawable.evberia_ic_flassoff
        )
      }
    })
    viewModel.loading.observe(viewLifecycleOwner, Observer {
      requireView().findViewById<ProgressBar>(R.id.evberia_loader).visibility =
        if (it) View.VISIBLE else View.INVISIBLE
    })

    viewModel.requestCameraPermission(requireActivity())
  }

  override fun onPause() {
    super.onPause()

    // Pauses the preview while the fragment is not in the foreground. onResume resumes it.
    requireView().findViewById<DecoratedBarcodeView>(R.id.evberia_preview).pause()
  }

  override fun onResume() {
    super.onResume()

    requireView().findViewById<DecoratedBarcodeView>(R.id.evberia_preview).resume()
  }

  override fun onOkPopUpDismissed() {
    // Clearing the flag lets the next recognised code be handled after the popup closes.
    scanComplete = false
  }
}
