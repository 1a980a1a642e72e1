/*
 * Holds the fields of an instant EFT payment request so Android can pass it between components as
 * a Parcelable. writeToParcel writes the amount, eleven strings and the test flag in a fixed
 * order. The Parcel constructor, reached through CREATOR.createFromParcel, reads them back in that
 * same order, so adding or moving a field means changing both together.
 */
package za.co.evberia.pay.lib.domain.model

import android.os.Parcel
import android.os.Parcelable

data class InstantEftTransaction(
	val amount: Long,
	val cancelUrl: String,
	val successUrl: String,
	val errorUrl: String,
	val notifyUrl: String,
	val optional1: String,
	val countryCode: String,
	val currencyCode: String,
	val siteCode: String,
	val transactionReference: String,
	val bankReference: String,
	val hashCheck: String,
	val isTest: Boolean
) : Parcelable {

	constructor(parcel: Parcel) : this(
		parcel.readLong(),
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readInt() != 0
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeLong(amount)
		parcel.writeString(cancelUrl)
		parcel.writeString(successUrl)
		parcel.writeString(errorUrl)
		parcel.writeString(notifyUrl)
		parcel.writeString(optional1)
		parcel.writeString(countryCode)
		parcel.writeString(currencyCode)
		parcel.writeString(siteCode)
		parcel.writeString(transactionReference)
		parcel.writeString(bankReference)
		parcel.writeString(hashCheck)
		// The Boolean is stored as an Int, 1 for true and 0 for false. The constructor reads any
		// non-zero value back as true.
		parcel.writeInt(if (isTest) 1 else 0)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<InstantEftTransaction> {
		override fun createFromParcel(parcel: Parcel): InstantEftTransaction {
			return InstantEftTransaction(parcel)
		}

		override fun newArray(size: Int): Array<InstantEftTransaction?> {
			return arrayOfNulls(size)
		}
	}
}
