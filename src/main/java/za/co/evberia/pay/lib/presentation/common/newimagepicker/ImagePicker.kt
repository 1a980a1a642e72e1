package za.co.evberia.pay.lib.presentation.common.newimagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.fragment.app.Fragment
import java.io.IOException
import kotlin.math.min

/**
 * Lets the user pick an image from the gallery for the given fragment. The fragment must pass its
 * onActivityResult calls on to onActivityResult here. The loaded bitmap is scaled to fit within
 * maxWidth x maxHeight; smaller images are enlarged only when upscale is true.
 */
class ImagePicker(
    private val fragment: Fragment,
    private val context: Activity,
    private val name: String,
    private val loadedListener: OutputBitmap,
    private val maxWidth: Float,
    private val maxHeight: Float,
    private val upscale: Boolean
) {
    private var requestCode: Int? = null

    /**
     * Opens a chooser titled with name; the result arrives under requestCode.
     */
    fun pickImage(requestCode: Int) {
        this.requestCode = requestCode
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(Intent.createChooser(intent, name), requestCode)
    }

    /**
     * Ignores results for other request codes. A cancelled pick reports nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != this.requestCode) return
        this.requestCode = null
        if (resultCode != Activity.RESULT_OK) return

        val uri = data?.data
        if (uri == null) {
            loadedListener.onImageLoadFailed()
            return
        }
        try {
            val bitmap = decodeScaled(uri)
            if (bitmap == null) {
                loadedListener.onImageLoadFailed()
            } else {
                loadedListener.onImageLoaded(uri, bitmap)
            }
        } catch (e: SecurityException) {
            loadedListener.onPermissionsDenied()
        } catch (e: IOException) {
            loadedListener.onImageLoadFailed()
        }
    }

    private fun decodeScaled(uri: Uri): Bitmap? {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        // Subsample by powers of two while the image stays at least twice the target size.
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: return null

        val scale = min(maxWidth / decoded.width, maxHeight / decoded.height)
        if (scale >= 1f && !upscale) return decoded
        val width = (decoded.width * scale).toInt().coerceAtLeast(1)
        val height = (decoded.height * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(decoded, width, height, true)
    }
}
