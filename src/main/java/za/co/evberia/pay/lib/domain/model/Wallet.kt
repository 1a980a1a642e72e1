/*
 * Holds a wallet's identifiers and its available and actual balances as a Parcelable so it can
 * cross Android component boundaries. writeToParcel and CREATOR.createFromParcel must keep the
 * same six-field order. cardID and last4CardDigits are the only nullable fields.
 */
package za.co.evberia.pay.lib.domain.model

import android.os.Parcel
import android.os.Parcelable

data class Wallet(
    val walletID: String,
    val cardID: String?,
    val last4CardDigits: String?,
    val availableBalance: Long,
    val actualBalance: Long,
    val accountReference: String
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Wallet> {
        /**
         * The read order must mirror writeToParcel, and a null walletID or accountReference in the
         * parcel makes the !! throw.
         */
        override fun createFromParcel(parcel: Parcel): Wallet {
            return Wallet(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Wallet?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field is a file descriptor that needs special marshalling.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(walletID)
        parcel.writeString(cardID)
        parcel.writeString(last4CardDigits)
        parcel.writeLong(availableBalance)
        parcel.writeLong(actualBalance)
        parcel.writeString(accountReference)
    }
}
