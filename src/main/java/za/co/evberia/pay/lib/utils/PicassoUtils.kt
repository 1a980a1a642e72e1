/*
 * Builds an image-load callback that, once loading succeeds, swaps the ImageView's bitmap for a
 * circular rounded drawable, and clears the image when loading fails.
 */
package za.co.evberia.pay.lib.utils

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.squareup.picasso.Callback

object PicassoUtils {
    fun newCircleImageTransformCallback(imageView: ImageView, resources: Resources): Callback =
        object : Callback {
            override fun onSuccess() {
                // Relies on the loaded image having been set on the view as a BitmapDrawable; the
                // cast fails otherwise.
                val bitmap = (imageView.drawable as BitmapDrawable).bitmap
                val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap).apply {
                    // The radius goes first: setting it turns circular mode off.
                    cornerRadius = bitmap.width / 16f
                    isCircular = true
                }

                imageView.setImageDrawable(drawable)
            }

            override fun onError(e: Exception) {
                imageView.setImageDrawable(null)
            }
        }
}
