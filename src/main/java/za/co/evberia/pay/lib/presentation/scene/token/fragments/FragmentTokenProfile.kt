/*
 * Edits a token's name, notes and picture on a child screen, keeping the fields in two-way sync
 * with a view model shared through the parent fragment. Typed text flows into the view state's
 * name and notes values, and observers write those values back only when they differ from what the
 * field shows. Tapping the image starts the picker, whose result goes to a crop activity; the
 * cropped URI returned to onActivityResult starts an upload and updates the shown image. Loading
 * and upload flags from the view model lock the inputs and show a spinner.
 */
package za.co.evberia.pay.lib.presentation.scene.token.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.squareup.picasso.Picasso

import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.koin.getViewModelCustom
import za.co.evberia.pay.lib.presentation.common.ImageCropperActivity
import za.co.evberia.pay.lib.presentation.common.newimagepicker.ImagePicker
import za.co.evberia.pay.lib.presentation.common.newimagepicker.OutputBitmap
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenEditor
import za.co.evberia.pay.lib.utils.PicassoUtils

class FragmentTokenProfile :
    Fragment(R.layout.evberia_fragment__token_profile),
    EvberiaKoinComponent {

    /**
     * Request code that marks the crop activity's result in onActivityResult; a picker result
     * arriving with this same code would also be treated as a crop result.
     */
    internal val reqCropImage = 100

    private val picasso by lazy {
        Picasso.get()
    }

    /**
     * Taken from the parent fragment, not this one, so other children of that parent share the
     * same state; the lazy lookup needs this fragment to be attached when first used.
     */
    private val sharedViewModel: ViewModelTokenEditor by lazy {
        requireParentFragment().getViewModelCustom()
    }

    private val imagePicker: ImagePicker by lazy {
        // The listener does not use the decoded bitmap and only forwards its URI to the crop
        // screen; load failures and denied permissions do nothing, so the tap simply has no
        // visible effect.
        ImagePicker(
            fragment = this,
            context = requireActivity(),
            name = resources.getString(R.string.evberia_gallery_name),
            loadedListener = object : OutputBitmap() {
                override fun onImageLoaded(uri: Uri, image: Bitmap) {
                    val intent = Intent(requireContext(), ImageCropperActivity::class.java)
                            .apply {
                                this.putExtra("IMAGE_URI", uri)
                            }
                    // The cropped result comes back through onActivityResult under reqCropImage.
                    startActivityForResult(intent, reqCropImage)
                }

                override fun onImageLoadFailed() {

                }

                override fun onPermissionsDenied() {

                }
            },
            800f,
            800f,
            false,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keyboard is told the notes field is plain text so it offers a Done key;
        // setRawInputType changes only what the keyboard sees, not how the view lays out its text.
        requireView().findViewById<TextInputEditText>(R.id.evberia_token_notes).imeOptions = EditorInfo.IME_ACTION_DONE
        requireView().findViewById<TextInputEditText>(R.id.evberia_token_notes).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<TextInputEditText>(R.id.v_token_name).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Fires for every change, including setText from the name observer below; that
                // observer's equality check is what keeps the two from feeding each other
                // endlessly.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        sharedViewModel.viewState.inputName.value = it.toString()
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
        )

        requireView().findViewById<TextInputEditText>(R.id.evberia_token_notes).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        sharedViewModel.viewState.inputNotes.value = it.toString()
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
        )

        requireView().findViewById<ImageView>(R.id.evberia_token_image).setOnClickListener {
            imagePicker.pickImage(1)
        }

        sharedViewModel.viewState.inputName.observe(
            viewLifecycleOwner,
            {
                // Rewrites the field only when the state differs; when the user types "ab", the
                // state becomes "ab", matches the field, and the cursor is left alone.
                if (it != requireView().findViewById<TextInputEditText>(R.id.v_token_name).text.toString()) {
                    requireView().findViewById<TextInputEditText>(R.id.v_token_name).apply {
                        setText(it)
                        // After an outside change the cursor is moved to the end of the new text.
                        setSelection(length())
                    }
                }
            }
        )

        sharedViewModel.viewState.inputNotes.observe(
            viewLifecycleOwner,
            {
                if (it != requireView().findViewById<TextInputEditText>(R.id.evberia_token_notes).text.toString()) {
                    requireView().findViewById<TextInputEditText>(R.id.evberia_token_notes).apply {
                        setText(it)
                        setSelection(length())
                    }
                }
            }
        )

        // Fills the header's placeholder with the token type; if the string has no such
        // placeholder the header is shown unchanged.
        sharedViewModel.viewState.tokenType.observe(
            viewLifecycleOwner,
            {
                // The header text contains a "card/band" placeholder for the token type
                requireView().findViewById<TextView>(R.id.evberia_profile_title).text = getString(R.string.evberia_text_profile_header).replace("card/band", it)
            }
        )

        sharedViewModel.loading.observe(
            viewLifecycleOwner,
            {
                // While loading is true the name, notes and image are disabled, so no new edits or
                // image picks can start.
                requireView().findViewById<TextInputEditText>(R.id.v_token_name).isEnabled = !it
                requireView().findViewById<TextInputEditText>(R.id.evberia_token_notes).isEnabled = !it
                requireView().findViewById<ImageView>(R.id.evberia_token_image).isEnabled = !it
            }
        )

        sharedViewModel.imageUploading.observe(
            viewLifecycleOwner,
            {
                // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not
                // shift when it appears.
                requireView().findViewById<ContentLoadingProgressBar>(R.id.v_image_loader).visibility = if (it) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
            }
        )

        sharedViewModel.viewState.inputImageUri.observe(
            viewLifecycleOwner,
            {
                // Runs for each new URI, including the one set after cropping, and loads it with a
                // circular transform callback.
                picasso.load(it)
                    .into(
                        requireView().findViewById<ImageView>(R.id.evberia_token_image),
                        PicassoUtils.newCircleImageTransformCallback(
                            imageView = requireView().findViewById<ImageView>(R.id.evberia_token_image),
                            resources = resources
                        )
                    )
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the picker first; after that only a successful crop result is
        // acted on here.
        imagePicker.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == reqCropImage && resultCode == Activity.RESULT_OK -> {
                val imageUri = data?.getParcelableExtra<Uri>("IMAGE_URI")

                // Relies on the crop activity returning an IMAGE_URI extra whose path is set; the
                // upload receives that path string.
                sharedViewModel.uploadTokenImageAction(imageUri!!.path!!)
                // Updating the state fires the inputImageUri observer, which displays the cropped
                // image.
                sharedViewModel.viewState.setImageUri(imageUri)
            }
        }
    }
}
