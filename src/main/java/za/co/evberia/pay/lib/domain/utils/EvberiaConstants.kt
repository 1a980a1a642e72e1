/*
 * Gathers constants shared between the library and the host app: activity request and result
 * codes, intent extra keys and payment status codes.
 */
package za.co.evberia.pay.lib.domain.utils

import android.app.Activity

object EvberiaConstants {
    /**
     * Request codes.
     */
    const val REQUEST_CODE = 65535

    /**
     * Request codes.
     */
    const val LOGIN_ACTIVITY_REQUEST = 300

    /**
     * Status codes.
     */
    const val RESULT_OK = Activity.RESULT_OK
    /**
     * RESULT_CANCELED is 0 and RESULT_OK is -1 on Android, so closed and OK stay distinct.
     */
    const val RESULT_CLOSED = Activity.RESULT_CANCELED
    /**
     * RESULT_FIRST_USER is 1, so this is 401, inside the app-defined result range.
     */
    const val RESULT_UN_AUTH = Activity.RESULT_FIRST_USER + 400

    /**
     * Intent keys.
     */
    const val INTENT_ENVIRONMENT = "ENVIRONMENT"
    const val INTENT_ENTRY_POINT = "ENTRY_POINT"
    const val INTENT_ACCESS_TOKEN = "ACCESS_TOKEN"
    const val INTENT_PAYMENT_ID = "PAYMENT_ID"
    const val INTENT_STATUS = "STATUS"

    /**
     * Payment status values.
     */
    const val PAYMENT_PENDING = 0
    const val PAYMENT_AUTHORIZED = 1
    const val PAYMENT_PAID = 2
    const val PAYMENT_EXPIRED = 3
    const val PAYMENT_CANCELED = 4
    /**
     * These two reuse HTTP-style numbers and sit outside the 0 to 4 lifecycle range.
     */
    const val PAYMENT_PAYMENT_NOT_FOUND = 404
    const val PAYMENT_PAYMENT_UNAVAILABLE = 400

    /**
     * Linking Intent Keys.
     */
    const val INTENT_D6_TOKEN = "D6_TOKEN"
}
