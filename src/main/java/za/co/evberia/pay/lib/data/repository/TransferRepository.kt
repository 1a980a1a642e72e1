/*
 * Serves the transfer feature from three sources: Retrofit calls through PaySDKClient, the device
 * contacts provider read through ContentResolver, and a Room DAO holding wallet contacts. Both
 * network methods run inside retrofitCall, turning a successful response body into
 * Resource.success and any other response into an error resource. The phone book read collects
 * email and phone rows, normalises numbers and drops duplicates, while storeWalletContacts
 * replaces the table that getContacts observes.
 */
package za.co.evberia.pay.lib.data.repository

import android.content.ContentResolver
import android.provider.ContactsContract

import java.util.ArrayList
import java.util.HashSet

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive

import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.message.ContactRequest
import za.co.evberia.pay.lib.data.message.ContactResponse
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.data.message.TransferRequest
import za.co.evberia.pay.lib.data.room.ContactDao
import za.co.evberia.pay.lib.data.room.ContactEntity
import za.co.evberia.pay.lib.data.utils.RetrofitResponseExtension.toErrorResource
import za.co.evberia.pay.lib.domain.model.PhoneBookContact
import za.co.evberia.pay.lib.domain.model.Transfer
import za.co.evberia.pay.lib.domain.repository.ITransferRepository
import za.co.evberia.pay.lib.domain.utils.Resource

internal class TransferRepository(private val paySDKClient: PaySDKClient,
                                  private val resolver: ContentResolver,
                                  private val contactDao: ContactDao): ITransferRepository,
    IRepository {

    override fun getContacts(): Flow<List<ContactEntity>> =
        contactDao.getAllContacts().map {
            // Sorting runs on every emission of the DAO flow, using String's case-sensitive
            // ordering.
            it.sortedBy { contactEntity -> contactEntity.displayName } }

    override suspend fun filterPhoneBookContacts(contacts: List<ContactRequest>): Resource<List<ContactResponse>> {
        return retrofitCall {
            val response = paySDKClient.filterContacts(contacts)

            if (response.isSuccessful)
                // A successful response must carry a body, since the !! throws when it is null.
                Resource.success(response.body()!!)
            else
                response.toErrorResource()
        }
    }

    override suspend fun transfer(walletID: String, amountInCents: Long): Resource<Transfer> {
        return retrofitCall {
            val request = TransferRequest(walletID, amountInCents)
            val response = paySDKClient.transfer(request)

            if (response.isSuccessful)
                Resource.success(response.body()!!.toModel())
            else
                response.toErrorResource()
        }
    }

    override suspend fun getPhoneBookContacts(): Resource<List<PhoneBookContact>> {
        val items = ArrayList<PhoneBookContact>()
        resolver.query(
            ContactsContract.Data.CONTENT_URI,
            PROJECTION,
            SELECTION,
            null,
            ContactsContract.Data.DISPLAY_NAME + " ASC"
        )?.use {
            // Stops reading early if the coroutine is cancelled; the rows read so far are still
            // deduplicated and returned as a success.
            while (it.moveToNext() && coroutineContext.isActive) {
                val isEmail = it.getString(INDEX_MIMETYPE) == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                val email = (if (isEmail) it.getString(INDEX_CONTACT) else null)
                // Phone numbers are normalised to local format and stripped of non-digits
                val cellphone = (if (!isEmail) it.getString(INDEX_CONTACT).replace("+27", "0").replace(Regex("[^0-9]"), "") else null)

                items.add(
                    PhoneBookContact(
                    it.getLong(INDEX_CONTACT_ID).toString(),
                    it.getString(INDEX_DISPLAY_NAME),
                    email,
                    cellphone))
            }

            // Keep only the first entry for each cellphone/email combination
            val seenKeys = HashSet<String>()
            val uniqueItems = items.filter {
                // Each row is either an email or a phone, so the key is just that value. Two
                // contacts sharing a number keep only the first in display-name order.
                val key = "${it.cellphone ?: ""}${it.email ?: ""}"
                seenKeys.add(key)
            }

            return Resource.success(uniqueItems)
        }

        // Reached only when the query returns no cursor.
        return Resource.error(PopupErrorMessage.LocalDbFailedRead())
    }

    /**
     * Clearing first leaves the table holding exactly the given list.
     */
    override suspend fun storeWalletContacts(contacts: List<ContactEntity>) {
        contactDao.clear()
        contactDao.insertAll(*contacts.toTypedArray())
    }
}

/**
 * The column order here must match the INDEX constants below.
 */
private val PROJECTION = arrayOf(
    ContactsContract.CommonDataKinds.Contactables.RAW_CONTACT_ID,
    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
    ContactsContract.CommonDataKinds.Contactables.DATA,
    ContactsContract.CommonDataKinds.Contactables.MIMETYPE
)

/**
 * Restricting rows to these two MIME types lets the loop treat every non-email row as a phone
 * number.
 */
private val SELECTION = "${ContactsContract.CommonDataKinds.Contactables.MIMETYPE} = '${ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}' OR  \n" +
    "${ContactsContract.CommonDataKinds.Contactables.MIMETYPE} = '${ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}'"
private const val INDEX_CONTACT_ID = 0
private const val INDEX_DISPLAY_NAME = 1
private const val INDEX_CONTACT = 2
private const val INDEX_MIMETYPE = 3
