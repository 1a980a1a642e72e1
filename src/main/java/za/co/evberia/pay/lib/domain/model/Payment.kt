/*
 * Holds one payment record as a Parcelable data class, with timestamps kept as strings that are
 * nullable where that stage may not have occurred, and an integer status code read as an enum
 * through paymentStatus.
 */
package za.co.evberia.pay.lib.domain.model

import android.os.Parcelable
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Payment(val paymentID: String, val amount: Long, val createdAt: String, val authorizedAt: String?, val expiredAt: String?, val expires: String, val canceledAt: String?, val reversedAt: String?, val paidAt: String?, val clientID: String, val merchantID: String, val merchantName: String, val merchantAccountReference: String?, val status: Int, val walletID: String?, val reference: String, val cardPaymentFee: Long = 0L) : Parcelable {

    /**
     * Recomputed from status on every read, so it has no backing field and is left out of the
     * parcel.
     */
    @IgnoredOnParcel
    val paymentStatus: PaymentStatus
        get() = PaymentStatus.fromValue(status)

    enum class PaymentStatus() {
        Pending, Authorized, Successful, Unsuccessful, Reversed;

        companion object {
            fun fromValue(value: Int): PaymentStatus {
                // Codes 0, 1, 2 and 5 map directly; any other code, such as 3, 4 or -1, becomes
                // Unsuccessful.
                return when (value) {
                    0 -> Pending
                    1 -> Authorized
                    2 -> Successful
                    5 -> Reversed
                    else -> Unsuccessful
                }
            }
        }
    }
}
