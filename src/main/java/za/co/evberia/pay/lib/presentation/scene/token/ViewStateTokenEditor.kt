/*
 * Keeps the token editor's input state in LiveData fields that views can observe, and holds the
 * token being edited as a plain property. resetInput fills the fields from a token or from
 * defaults, and the setters and previousAction then change single fields.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import android.net.Uri

import androidx.lifecycle.MutableLiveData

import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor.EditorSection

class ViewStateTokenEditor {
    var token: Token? = null
    val section = MutableLiveData<EditorSection>()
    val tokenType = MutableLiveData<String>()
    val tokenCost = MutableLiveData<Long>()
    val inputHex = MutableLiveData<String>()
    val inputName = MutableLiveData<String>()
    val inputNotes = MutableLiveData<String>()
    val inputDailyLimit = MutableLiveData<String>()
    val inputImageUri = MutableLiveData<Uri>()
    val inputImageId = MutableLiveData<String>()

    val isEditing get() = token != null

    fun resetInput(token: Token?) {
        this.token = token
        inputName.value = token?.name ?: ""
        inputNotes.value = token?.notes ?: ""
        // A null token, or one with no daily limit, starts at the text "100.00".
        inputDailyLimit.value = token?.dailyLimit ?: "100.00"
        inputImageId.value = token?.tokenImageID
        // This is only set when the token has a URL, so a null token leaves any earlier image URI
        // in place.
        token?.tokenImageURL?.let { inputImageUri.value = Uri.parse(it) }
    }

    fun setSection(nextSection: EditorSection) {
        section.value = nextSection
    }

    fun setImageUri(uri: Uri) {
        inputImageUri.value = uri
    }

    fun setHex(hex: String) {
        inputHex.value = hex
    }

    fun setDailyLimitInput(dailyLimit: String) {
        inputDailyLimit.value = dailyLimit
    }

    fun previousAction() {
        // This throws if no section has been set yet.
        val currentSection = section.value!!
        if (currentSection == EditorSection.EnterTokenHex) return
        // Steps back by one value, so a section of value 3 becomes fromValue(2). EnterTokenHex is
        // left unchanged by the return above.
        section.value = EditorSection.fromValue(currentSection.value - 1)
    }
}
