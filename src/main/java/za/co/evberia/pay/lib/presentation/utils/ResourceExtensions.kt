/*
 * Unwraps a Resource by its status. The one-argument forceData returns the data on success and
 * otherwise throws. The three-argument versions first post to LiveData so observers can react. An
 * error posts the message with its retry callback; unauthorized posts true. After that, forceData
 * throws and toData returns null.
 */
package za.co.evberia.pay.lib.presentation.utils

import androidx.lifecycle.MutableLiveData

import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.domain.utils.Resource
import za.co.evberia.pay.lib.domain.utils.Status

@Throws(Exception::class)
fun <T> Resource<T>.forceData(): T {
    // A SUCCESS carrying null data throws NullPointerException here, not FailedRequestException.
    return if (status == Status.SUCCESS) {
        data!!
    } else {
        throw FailedRequestException(error)
    }
}

@Throws(FailedRequestException::class)
fun <T> Resource<T>.forceData(unauthLiveData: MutableLiveData<Boolean>, errorLiveData: MutableLiveData<Pair<IPopupMessage, () -> Unit>>, retryFn: () -> Unit): T {
    when (status) {
        Status.SUCCESS -> return data!!
        // An ERROR with a null error throws NullPointerException before anything is posted.
        Status.ERROR -> errorLiveData.postValue(Pair(error!!, retryFn))
        Status.UNAUTHORIZED -> unauthLiveData.postValue(true)
        else -> {} // No-op
    }

    // Every non-success status reaches this line, including statuses that post nothing.
    throw FailedRequestException(error)
}

fun <T> Resource<T>.toData(unauthLiveData: MutableLiveData<Boolean>, errorLiveData: MutableLiveData<Pair<IPopupMessage, () -> Unit>>, retryFn: () -> Unit): T? {
    when (status) {
        Status.SUCCESS -> return data
        Status.ERROR -> errorLiveData.postValue(Pair(error!!, retryFn))
        Status.UNAUTHORIZED -> unauthLiveData.postValue(true)
        else -> {} // No-op
    }

    return null
}
