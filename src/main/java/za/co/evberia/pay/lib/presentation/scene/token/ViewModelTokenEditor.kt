/*
 * Drives a token editor that either links a new token through a sequence of sections or saves
 * edits to an existing one. The fragment calls the action methods, which run their work inside
 * networkCall and report back through the view state's LiveData, okayPopup and navEvent. When
 * linking, each step validates the current section's input and then moves the section forward, so
 * later steps rely on values that earlier steps stored. The hex step stores tokenCost, and the
 * daily-limit step reads it.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import za.co.evberia.pay.lib.domain.extensions.toAmountLong
import za.co.evberia.pay.lib.domain.repository.ITokenRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor
import za.co.evberia.pay.lib.presentation.utils.combineWith

class ViewModelTokenEditor(
    val viewState: ViewStateTokenEditor,
    private val tokenRepo: ITokenRepository,
    private val navDirector: INavDirector
) : BaseViewModel() {
    val imageUploading = MutableLiveData<Boolean>()

    /**
     * Reports true when either the general loading flag or the image upload flag is true, and
     * treats an unset value as false.
     */
    val imageUploadingOrLoading: LiveData<Boolean> = combineWith(loading, imageUploading) { b1, b2 ->
        (b1 ?: false) || (b2 ?: false)
    }

    /**
     * The isEditing flag on the view state decides the path: edit mode saves in one call, while
     * link mode handles only the section currently shown.
     */
    fun linkTokenSaveOrNextAction() {
        if (viewState.isEditing) {
            updateToken()
        } else {
            linkTokenNext()
        }
    }

    fun uploadTokenImageAction(imagePath: String) {
        // Uses imageUploading instead of the general loading flag, so imageUploadingOrLoading
        // covers uploads too. The lambda reruns the upload with the same path.
        networkCall(
            imageUploading, { uploadTokenImageAction(imagePath) }
        ) {
            viewState.inputImageId.postValue(
                tokenRepo.requestUploadTokenImage(imagePath).unwrap()
            )
        }
    }

    fun scanTokenQrAction() {
        navEvent.value = navDirector.tokenEditorToScanToken()
    }

    private fun linkTokenNext() {
        networkCall(this::linkTokenNext) {
            // The section must be set, or !! throws; any section not listed here does nothing.
            when (viewState.section.value!!) {
                FragmentTokenEditor.EditorSection.EnterTokenHex -> validateTokenHex()
                FragmentTokenEditor.EditorSection.Profile       -> validateTokenProfile()
                FragmentTokenEditor.EditorSection.DailyLimit    -> validateTokenDailyLimit()
                FragmentTokenEditor.EditorSection.Confirm       -> acceptLinkToken()
                else                                            -> {}
            }
        }
    }

    private fun updateToken() {
        networkCall(this::updateToken) {
            // The token's ID, number and enabled flag are kept as they are; only the name, notes,
            // limit and image come from the inputs, and the image ID may be null.
            val token = viewState.token!!
            val newDailyLimit = viewState.inputDailyLimit.value!!.toAmountLong("")
            tokenRepo.requestUpdateToken(
                tokenID = token.tokenID,
                tokenNumber = token.tokenNumber,
                name = viewState.inputName.value!!,
                dailyLimitCents = newDailyLimit,
                notes = viewState.inputNotes.value!!,
                enabled = token.enabled,
                tokenImageID = viewState.inputImageId.value
            ).unwrap()
            navEvent.postValue(navDirector.tokenUpdateComplete())
        }
    }

    internal suspend fun acceptLinkToken() {
        val tokenHex = viewState.inputHex.value!!
        // Spaces are removed before parsing as base 16, so "0A 1F" becomes 2591.
        val hwTokenID = tokenHex.replace(" ", "").toLong(16)
        val dailyLimit = viewState.inputDailyLimit.value!!.toAmountLong("")
        tokenRepo.requestCreateToken(
            tokenNumber = hwTokenID,
            name = viewState.inputName.value!!,
            notes = viewState.inputNotes.value!!,
            dailyLimitCents = dailyLimit,
            tokenImageID = viewState.inputImageId.value
        ).unwrap()
        navEvent.postValue(navDirector.globalManageTokens(tokenPurchased = true))
    }

    internal suspend fun validateTokenHex() {
        val tokenHex = viewState.inputHex.value!!
        val messageHex = ValidatorToken.validateTokenHex(tokenHex)
        if (messageHex != null) {
            okayPopup.postValue(messageHex)
            return
        }
        // The same base-16 number is sent to the check as a decimal string, so "0A 1F" is sent as
        // "2591".
        val hwTokenID = tokenHex.replace(" ", "").toLong(16).toString()
        val info = tokenRepo.requestCheckToken(hwTokenID).unwrap()
        // The pair's first value becomes the token type and its second the cost, which the
        // daily-limit step later reads.
        viewState.tokenType.postValue(info.first)
        viewState.tokenCost.postValue(info.second)
        tokenNextViewAction()
    }

    internal suspend fun validateTokenProfile() {
        // This is null when no existing token is being edited.
        val oldID = viewState.token?.tokenID
        val name = viewState.inputName.value!!
        val tokens = tokenRepo.requestTokens().unwrap()

        // The duplicate check runs only when the name itself is accepted, because the elvis
        // operator skips it after a message is returned.
        val messageName =
            ValidatorToken.validateTokenName(name)
                ?: ValidatorToken.validateDuplicateTokenName(name, tokens, oldID)
        if (messageName != null) {
            okayPopup.postValue(messageName)
            return
        }
        tokenNextViewAction()
    }

    internal suspend fun validateTokenDailyLimit() {
        val amount = viewState.inputDailyLimit.value!!.toAmountLong("")
        val messageAmount = ValidatorToken.validateTokenDailyLimit(amount)
        if (messageAmount != null) {
            okayPopup.postValue(messageAmount)
            return
        }
        // A token without cost is linked right away instead of showing the next section
        if (viewState.tokenCost.value!!.toLong() > 0) {
            tokenNextViewAction()
        } else {
            // For example, a cost of 0 links the token from this step and skips the Confirm
            // section.
            acceptLinkToken()
        }
    }

    private fun tokenNextViewAction() {
        val currentSection = viewState.section.value!!
        // Moves to the section whose value is one higher, so the enum's values must follow the
        // order of the steps.
        viewState.section.postValue(FragmentTokenEditor.EditorSection.fromValue(currentSection.value + 1))
    }

}
