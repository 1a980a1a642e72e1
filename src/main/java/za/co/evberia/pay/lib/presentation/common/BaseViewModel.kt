/*
 * Base class for view models that exposes SingleLiveEvent streams for popups, navigation,
 * unauthorized responses and permission results, plus a loading flag. Network work runs on the IO
 * dispatcher in viewModelScope. A FailedRequestException becomes a popup or an unauthorized event,
 * chosen by its popupMessage. The loading flag is posted true before each call and false after it.
 * Every update uses postValue, because it can come from a background thread.
 */
package za.co.evberia.pay.lib.presentation.common

import android.Manifest
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.markodevcic.peko.Peko
import com.markodevcic.peko.PermissionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.presentation.utils.FailedRequestException
import za.co.evberia.pay.lib.utils.SingleLiveEvent

abstract class BaseViewModel : ViewModel() {

    val unauthorized = SingleLiveEvent<() -> Unit>()
    val okayPopup = SingleLiveEvent<IPopupMessage>()
    val okayPopupFinish = SingleLiveEvent<IPopupMessage>()
    val retryCancelPopup = SingleLiveEvent<Pair<IPopupMessage, () -> Unit>>()
    val retryClosePopup = SingleLiveEvent<Pair<IPopupMessage, () -> Unit>>()
    val loading = MutableLiveData<Boolean>()
    val cameraPermission = SingleLiveEvent<Boolean>()
    val contactsPermission = SingleLiveEvent<Boolean>()

    val navEvent = SingleLiveEvent<NavDirections>()

    /**
     * Differs from networkCall only in how failures are shown: a bad connection offers retry-close
     * instead of retry-cancel, and other messages go to okayPopupFinish instead of okayPopup.
     */
    protected fun requiredNetworkCall(retryFn: () -> Unit, fn: suspend () -> Unit) {
        viewModelScope
            .launch(Dispatchers.IO) {
                try {
                    loading.postValue(true)
                    fn()
                } catch (e: FailedRequestException) {
                    when (e.popupMessage) {
                        is PopupErrorMessage.BadConnection ->
                            retryClosePopup.postValue(e.popupMessage to retryFn)
                        // A null popupMessage is treated as unauthorized, and the retry function
                        // is posted so the observer can run the call again afterwards.
                        null ->
                            unauthorized.postValue(retryFn)
                        else ->
                            okayPopupFinish.postValue(e.popupMessage)
                    }
                } finally {
                    // Runs on success and on failure, including exceptions other than
                    // FailedRequestException, which are not caught here.
                    loading.postValue(false)
                }
            }
    }

    protected fun networkCall(retryFn: () -> Unit, fn: suspend () -> Unit) {
        networkCall(loading, retryFn, fn)
    }

    /**
     * Takes its own loading LiveData so a caller can drive a separate indicator; the overload
     * above passes the shared loading field.
     */
    protected fun networkCall(loading: MutableLiveData<Boolean>, retryFn: () -> Unit, fn: suspend () -> Unit) {
        viewModelScope
            .launch(Dispatchers.IO) {
                try {
                    loading.postValue(true)
                    fn()
                } catch (e: FailedRequestException) {
                    when (e.popupMessage) {
                        is PopupErrorMessage.BadConnection -> retryCancelPopup.postValue(e.popupMessage to retryFn)
                        null -> unauthorized.postValue(retryFn)
                        else -> okayPopup.postValue(e.popupMessage)
                    }
                } finally {
                    loading.postValue(false)
                }
            }
    }

    fun requestCameraPermission(activity: Activity) {
        viewModelScope
            .launch {
                // Runs on viewModelScope's default main dispatcher; the event carries true only
                // for PermissionResult.Granted, and any other result posts false.
                val res = Peko.requestPermissionsAsync(activity, Manifest.permission.CAMERA)
                cameraPermission.postValue(res is PermissionResult.Granted)
            }
    }

    fun requestContactsPermission(activity: Activity) {
        viewModelScope
            .launch {
                val res = Peko.requestPermissionsAsync(activity, Manifest.permission.READ_CONTACTS)
                contactsPermission.postValue(res is PermissionResult.Granted)
            }
    }
}
