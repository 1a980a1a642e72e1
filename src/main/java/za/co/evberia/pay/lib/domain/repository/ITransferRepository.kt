/*
 * Declares transfer operations: reading phone-book contacts, checking them against the server,
 * storing wallet contacts as ContactEntity records, and sending money to a wallet.
 */
package za.co.evberia.pay.lib.domain.repository

import kotlinx.coroutines.flow.Flow
import za.co.evberia.pay.lib.data.message.ContactRequest
import za.co.evberia.pay.lib.data.message.ContactResponse
import za.co.evberia.pay.lib.data.room.ContactEntity
import za.co.evberia.pay.lib.domain.model.PhoneBookContact
import za.co.evberia.pay.lib.domain.model.Transfer
import za.co.evberia.pay.lib.domain.utils.Resource

/**
 * Transfer repository.
 */
interface ITransferRepository {
    /**
     * Request the contacts from the phone book.
     */
    suspend fun getPhoneBookContacts(): Resource<List<PhoneBookContact>>

    /**
     * Check the contact list provided against our server
     */
    suspend fun filterPhoneBookContacts(contacts: List<ContactRequest>) : Resource<List<ContactResponse>>


    /**
     * Unlike the other members this returns a Flow rather than a suspended Resource, so callers
     * collect emitted contact lists.
     */
    fun getContacts(): Flow<List<ContactEntity>>

    suspend fun storeWalletContacts(walletContacts: List<ContactEntity>)

    /**
     * The amount is in cents; the result wraps the Transfer or an error or unauthorized status.
     */
    suspend fun transfer(walletID: String, amountInCents: Long): Resource<Transfer>
}
