/*
 * Holds one token's details as a Parcelable so it can be passed between Android components.
 * writeToParcel and CREATOR.createFromParcel must handle the nine constructor fields in the same
 * order. The hex and currency values are not written to the parcel; they are recomputed each time
 * a Token is built.
 */
package za.co.evberia.pay.lib.domain.model

import android.os.Parcel
import android.os.Parcelable
import za.co.evberia.pay.lib.utils.toCurrencyString

data class Token(
    val tokenID: String,
    val tokenNumber: Long,
    val createdAt: String,
    val tokenImageURL: String,
    val name: String,
    val dailyLimitCents: Long,
    val notes: String,
    val enabled: Boolean,
    val tokenImageID: String?
) : Parcelable {

    /**
     * Base-16 text left-padded to 16 digits, so 255 becomes 00000000000000ff, which leaves the
     * six-character slice below enough length.
     */
    val tokenHex: String = tokenNumber.toString(16).padStart(16, '0')
    // Last six hex digits, left-padded with bullets to mask the rest of the number
    val tokenHexLast6Digits = tokenHex.substring(tokenHex.length - 6, tokenHex.length).padStart(10, '•')
    val dailyLimit = dailyLimitCents.toCurrencyString()

    companion object CREATOR : Parcelable.Creator<Token> {
        // Reads fields in exactly the order writeToParcel writes them, and the !! on the non-null
        // strings throws if one of them arrives null.
        override fun createFromParcel(parcel: Parcel): Token {
            return Token(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Token?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenID)
        parcel.writeLong(tokenNumber)
        parcel.writeString(createdAt)
        parcel.writeString(tokenImageURL)
        parcel.writeString(name)
        parcel.writeLong(dailyLimitCents)
        parcel.writeString(notes)
        // enabled travels as 1 or 0 and is read back as true for any nonzero value.
        parcel.writeInt(if(enabled) 1 else 0)
        parcel.writeString(tokenImageID)
    }
}
