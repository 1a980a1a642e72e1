/*
 * Wraps a request result with its Status, optional data and optional error, built only through the
 * companion factories; callers either branch on status or call unwrap().
 */
package za.co.evberia.pay.lib.domain.utils

import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.presentation.utils.FailedRequestException

/**
 * A generic class that contains data and status about loading this data.
 */
class Resource<T> private constructor(
        val status: Status,
        val data: T?,
        val error: PopupErrorMessage?) {

    /**
     * Returns data if its available or else throws a FailedRequestException.
     */
    fun unwrap(): T {
        // The !! throws NullPointerException if success was given a null value for a nullable T.
        if(status == Status.SUCCESS) return data!!
        // Both ERROR and UNAUTHORIZED reach here; an unauthorized result passes a null error.
        throw FailedRequestException(error=error)
    }

    companion object {
        fun <T> success(data: T): Resource<T> {
            return Resource(
                    status = Status.SUCCESS,
                    data = data,
                    error = null)
        }
        /**
         * An error can still carry partial data, which defaults to null.
         */
        fun <T> error(error: PopupErrorMessage, data: T? = null): Resource<T> {
            return Resource(
                    status = Status.ERROR,
                    data = data,
                    error = error)
        }
        fun <T> unauthorized(): Resource<T> {
            return Resource(
                    status = Status.UNAUTHORIZED,
                    data = null,
                    error = null)
        }
    }
}
