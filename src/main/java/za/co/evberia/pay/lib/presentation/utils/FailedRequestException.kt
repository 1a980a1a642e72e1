package za.co.evberia.pay.lib.presentation.utils

import za.co.evberia.pay.lib.data.message.PopupErrorMessage

/**
 * Thrown when a request did not succeed; a null message means the request was unauthorized.
 */
class FailedRequestException(error: PopupErrorMessage?) : Exception() {
    val popupMessage: PopupErrorMessage? = error
}
