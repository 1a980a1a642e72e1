package za.co.evberia.pay.lib.presentation.common.newimagepicker

import android.graphics.Bitmap
import android.net.Uri

/**
 * Receives the outcome of an ImagePicker request.
 */
abstract class OutputBitmap {
    abstract fun onImageLoaded(uri: Uri, image: Bitmap)

    abstract fun onImageLoadFailed()

    abstract fun onPermissionsDenied()
}
