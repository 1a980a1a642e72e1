/*
 * Exchanges a token for an access token through the injected identity repository and reports the
 * result through LiveData the UI observes. d6LoginAction runs on the IO dispatcher, so every
 * update uses postValue. Request failures become popups, and the loading flag is cleared on
 * success, handled failure or any thrown error.
 */
package za.co.evberia.pay.sdk

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.domain.model.OAuthToken
import za.co.evberia.pay.lib.domain.repository.IIdentityRepository
import za.co.evberia.pay.lib.domain.utils.Resource
import za.co.evberia.pay.lib.koin.EvberiaKoinComponent
import za.co.evberia.pay.lib.presentation.utils.FailedRequestException
import za.co.evberia.pay.lib.utils.SingleLiveEvent

class D6LoginViewModel : ViewModel(), EvberiaKoinComponent {

    private val identityRepo: IIdentityRepository by inject()

    /**
     * Emits the access token from a successful login.
     */
    private val _loginResult = SingleLiveEvent<String>()
    val loginResult: LiveData<String> = _loginResult

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading

    /**
     * Popups split by kind: bad connections go to retryPopup, every other request failure to
     * okayPopup.
     */
    private val _okayPopup = SingleLiveEvent<IPopupMessage>()
    val okayPopup: LiveData<IPopupMessage> = _okayPopup
    private val _retryPopup = SingleLiveEvent<IPopupMessage>()
    val retryPopup: LiveData<IPopupMessage> = _retryPopup

    fun d6LoginAction(token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _loading.postValue(true)
                try {
                    val response: Resource<OAuthToken> =
                        identityRepo.requestTokenWithD6(token)
                    _loginResult.postValue(response.unwrap().accessToken)
                } catch (e: FailedRequestException) {
                    // A bad connection offers a retry; any other popup message, or none, goes to
                    // the okay popup.
                    when (e.popupMessage) {
                        is PopupErrorMessage.BadConnection -> _retryPopup.postValue(e.popupMessage)
                        else -> {
                            val popupMessage: IPopupMessage? = e.popupMessage
                            // A failure without its own message falls back to a generic
                            // FailedResponse popup.
                            if (popupMessage == null) {
                                _okayPopup.postValue(PopupErrorMessage.FailedResponse())
                            } else {
                                _okayPopup.postValue(e.popupMessage)
                            }
                        }
                    }
                }

                _loading.postValue(false)
            } catch (err: Throwable) {
                _loading.postValue(false)
                throw err
            }

        }
    }

}
