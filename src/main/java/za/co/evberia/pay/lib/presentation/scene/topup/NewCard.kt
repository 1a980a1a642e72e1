/*
 * Packs a top-up's amount, fee, wallet ID and live flag into a Parcel so it can pass between
 * Android components, and the creator rebuilds it.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import android.os.Parcel
import android.os.Parcelable

data class NewCard (val amount : Long, val fee : Long, val walletID : String, val isLive : Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(amount)
        dest.writeLong(fee)
        dest.writeString(walletID)
        dest.writeInt(if (isLive) 1 else 0)
    }


    companion object CREATOR : Parcelable.Creator<NewCard> {
        override fun createFromParcel(parcel : Parcel): NewCard {
            // Fields are read in write order, and a null wallet ID string throws.
            return NewCard(parcel.readLong(), parcel.readLong(), parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<NewCard?> {
            return arrayOfNulls(size)
        }


    }
}
