/*
 * Carries the outcome of an operation that returns no data; the private constructor leaves the
 * three factories as the only way to build one.
 */
package za.co.evberia.pay.lib.domain.utils

import za.co.evberia.pay.lib.data.message.IPopupMessage

/**
 * Event to indicate whether the operation was successful.
 */
class Event private constructor(val status: Status, val error: IPopupMessage?) {
    companion object {
        fun success(): Event {
            return Event(
                status = Status.SUCCESS,
                error = null
            )
        }
        fun error(error: IPopupMessage): Event {
            return Event(
                status = Status.ERROR,
                error = error
            )
        }
        /**
         * Like success, this sets no message, so callers must check status rather than error.
         */
        fun unauthorized(): Event {
            return Event(
                status = Status.UNAUTHORIZED,
                error = null
            )
        }
    }
}
