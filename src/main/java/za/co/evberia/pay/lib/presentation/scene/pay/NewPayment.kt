/*
 * Holds a merchant ID, reference and amount for a new payment as a Parcelable. It can be built
 * directly or, inside the library, from a preset-payment QR code.
 */
package za.co.evberia.pay.lib.presentation.scene.pay

import android.os.Parcel
import android.os.Parcelable
import za.co.evberia.pay.lib.domain.model.QrCode

data class NewPayment(
    val merchantId: String,
    val reference: String,
    val amount: Long
) : Parcelable {
    internal constructor(qrCode: QrCode.PresetPayment) : this(
        qrCode.merchantId,
        qrCode.reference,
        qrCode.amount
    )

    override fun describeContents() = 0

    /**
     * Fields are written in the order createFromParcel reads them, two strings then a long;
     * changing either side alone misreads the data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(merchantId)
        parcel.writeString(reference)
        parcel.writeLong(amount)
    }

    companion object CREATOR : Parcelable.Creator<NewPayment> {
        override fun createFromParcel(parcel: Parcel) = NewPayment(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong()
        )

        override fun newArray(size: Int) = arrayOfNulls<NewPayment>(size)
    }
}
