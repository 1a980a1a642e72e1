/*
 * Lets the user crop an image, passed in as a Uri extra under IMAGE_URI, to a square, rotate it
 * and return a JPEG file Uri as the activity result. onCreate sets up the crop view and loads the
 * source asynchronously. Rotate and save taps are ignored until that load succeeds and while a
 * save is running. Saving runs crop, then scale, then save in nested callbacks, with toggleLoader
 * showing the spinner throughout. Cancel or a load failure finishes with RESULT_CANCELED, and a
 * finished save returns RESULT_OK unless cancel was pressed in the meantime.
 */
package za.co.evberia.pay.lib.presentation.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.isseiaoki.simplecropview.CropImageView
import com.isseiaoki.simplecropview.callback.CropCallback
import com.isseiaoki.simplecropview.callback.LoadCallback
import com.isseiaoki.simplecropview.callback.SaveCallback

import java.io.File

import za.co.evberia.pay.lib.R

/**
 * Image Cropper Activity
 */
class ImageCropperActivity : AppCompatActivity() {

    companion object {
        /**
         * The same key names the incoming source Uri extra and the outgoing result Uri extra.
         */
        const val IMAGE_URI = "IMAGE_URI"
    }

    /**
     * Stays false until the image loads and while a save is in progress; rotate and save check it
     * before acting.
     */
    private var ready = false
    /**
     * Set by the cancel button so that a save finishing later cannot replace the cancelled result
     * with RESULT_OK.
     */
    private var cancelled = false

    private fun toggleLoader(value: Boolean) {
        if (value) {
            findViewById<ProgressBar>(R.id.evberia_loader).visibility = View.VISIBLE
        } else {
            findViewById<ProgressBar>(R.id.evberia_loader).visibility = View.INVISIBLE
        }
        // Showing the loader clears ready and hiding it sets ready again, so the two always move
        // in opposite directions.
        ready = !value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.evberia_activity__image_cropper)

        supportActionBar?.elevation = 0f
        title = resources.getString(R.string.evberia_title_crop_image)

        val imgUri: Uri? = intent.getParcelableExtra(IMAGE_URI)

        this.findViewById<CropImageView>(R.id.evberia_crop_view).apply {
            // Crop to a 200x200 square
            setCropMode(CropImageView.CropMode.SQUARE)
            setOutputMaxSize(200, 200)
            setCustomRatio(1, 1)
            setCompressFormat(Bitmap.CompressFormat.JPEG)
            // JPEG at quality 40 on a 0 to 100 scale keeps the written file small at some cost in
            // detail.
            setCompressQuality(40)
            load(imgUri)
                .execute(object : LoadCallback {
                    override fun onSuccess() {
                        ready = true
                    }

                    override fun onError(e: Throwable?) {
                        // When the source cannot be loaded, the activity closes at once without a
                        // result Uri.
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                })
        }

        // The suffix has no leading dot, so the file name ends in "jpg" and not ".jpg".
        val file = File.createTempFile("temp", "jpg")
        // The file is only deleted when the VM exits normally, so it remains readable by the
        // caller through the returned Uri.
        file.deleteOnExit()
        val saveUri: Uri = Uri.fromFile(file)

        findViewById<ImageView>(R.id.evberia_rotate).setOnClickListener {
            if (!ready) return@setOnClickListener
            // Each tap turns the image a further 90 degrees counter-clockwise.
            findViewById<CropImageView>(R.id.evberia_crop_view).rotateImage(CropImageView.RotateDegrees.ROTATE_M90D)
        }

        findViewById<ImageView>(R.id.evberia_cancel).setOnClickListener {
            cancelled = true
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        findViewById<ImageView>(R.id.evberia_save).setOnClickListener {
            // The ready check also stops a second save from starting while one is still running,
            // because toggleLoader(true) clears it.
            if (!ready) return@setOnClickListener
            toggleLoader(true)

            findViewById<CropImageView>(R.id.evberia_crop_view).apply {
                crop(imgUri)
                    .execute(object : CropCallback {
                        override fun onSuccess(cropped: Bitmap) {
                            /*
                             * Scale the cropped bitmap
                             * to 600x600 before saving it.
                             */
                            val scaledBitmap = Bitmap.createScaledBitmap(cropped, 600, 600, true)
                            findViewById<CropImageView>(R.id.evberia_crop_view).apply {
                                save(scaledBitmap)
                                    .execute(saveUri, object : SaveCallback {
                                        override fun onSuccess(uri: Uri?) {
                                            // Re-enables rotate and save before the result is
                                            // decided, whether or not cancel was pressed.
                                            toggleLoader(false)
                                            if (cancelled) return
                                            setResult(
                                                Activity.RESULT_OK,
                                                Intent().putExtra(IMAGE_URI, saveUri)
                                            )
                                            finish()
                                        }

                                        override fun onError(e: Throwable?) {
                                            // On a save error the activity stays open so the user
                                            // can try again.
                                            toggleLoader(false)
                                        }
                                    })
                            }
                        }

                        override fun onError(e: Throwable) {
                            // A crop failure likewise only hides the loader and leaves the screen
                            // usable.
                            toggleLoader(false)
                        }
                    })
            }
        }
    }
}
