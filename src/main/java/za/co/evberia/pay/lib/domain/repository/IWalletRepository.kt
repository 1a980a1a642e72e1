package za.co.evberia.pay.lib.domain.repository

import za.co.evberia.pay.lib.data.message.ContactRequest
import za.co.evberia.pay.lib.data.message.ContactResponse
import za.co.evberia.pay.lib.domain.model.TopupAmount
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.utils.Resource

/**
 * Wallet repository.
 */
interface IWalletRepository {

    /**
     * Request wallet information.
     */
    suspend fun requestWallet(): Resource<Wallet>

    /**
     * Remove card from account.
     */
    suspend fun requestRemoveCard(): Resource<Wallet>

    /**
     * Request available top up amounts for the wallet.
     */
    suspend fun requestTopupAmounts(): Resource<List<TopupAmount>>

    /**
     * Check the contact list provided against our server
     */
    suspend fun filterContactList(contacts: List<ContactRequest>): Resource<List<ContactResponse>>
}
