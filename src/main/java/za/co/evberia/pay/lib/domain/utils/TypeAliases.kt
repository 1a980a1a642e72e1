package za.co.evberia.pay.lib.domain.utils

import android.content.Intent

/**
 * Payment result listener.
 */
typealias PaymentListener = ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)
