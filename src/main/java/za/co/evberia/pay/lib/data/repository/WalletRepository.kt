/*
 * Fetches the wallet, removes the card, loads top-up amounts and filters contacts through
 * PaySDKClient, each inside retrofitCall. A successful response becomes a Resource.success with
 * mapped models, and any other response goes through toErrorResource(). Only requestWallet touches
 * SharedPreferenceManager.
 */
package za.co.evberia.pay.lib.data.repository

import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.message.ContactRequest
import za.co.evberia.pay.lib.data.message.ContactResponse
import za.co.evberia.pay.lib.data.utils.RetrofitResponseExtension.toErrorResource
import za.co.evberia.pay.lib.domain.model.TopupAmount
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.domain.utils.Resource
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

internal class WalletRepository(
    private val paySDKClient: PaySDKClient,
    private val sharedPrefManager: SharedPreferenceManager
) : IWalletRepository, IRepository {

    override suspend fun requestWallet(): Resource<Wallet> {
        return retrofitCall {
            val response = paySDKClient.getWallet()

            if (response.isSuccessful) {
                val wallet = response.body()!!.wallet.toModel()

                // The ID is stored only while none is saved, so the first wallet fetched fixes
                // walletId. A later response with a different walletID leaves the stored value
                // unchanged.
                if (sharedPrefManager.walletId == null) {
                    sharedPrefManager.walletId = wallet.walletID
                }

                Resource.success(wallet)
            } else response.toErrorResource()
        }
    }

    /**
     * Returns the wallet as the server reports it after the card is removed. Unlike requestWallet,
     * it leaves the saved walletId alone.
     */
    override suspend fun requestRemoveCard(): Resource<Wallet> {
        return retrofitCall {
            val response = paySDKClient.postRemoveCard()

            if (response.isSuccessful)
                Resource.success(response.body()!!.wallet.toModel())
            else response.toErrorResource()
        }
    }

    override suspend fun requestTopupAmounts(): Resource<List<TopupAmount>> {
        return retrofitCall {
            val response = paySDKClient.getTopupAmounts()

            if (response.isSuccessful) {
                // The list follows the fields first to sixth, so index 0 holds first and index 5
                // holds sixth. Each slot is mapped through toModel().
                val amounts = response.body()!!

                // The server returns six fixed top-up slots
                Resource.success(
                    arrayOf(
                        amounts.first,
                        amounts.second,
                        amounts.third,
                        amounts.fourth,
                        amounts.fifth,
                        amounts.sixth
                    ).map { it.toModel() }
                )
            } else response.toErrorResource()
        }
    }

    /**
     * Returns the server's contact list exactly as received, with no mapping and no local storage.
     */
    override suspend fun filterContactList(contacts: List<ContactRequest>): Resource<List<ContactResponse>> {
        return retrofitCall {
            val response = paySDKClient.filterContacts(contacts)

            if (response.isSuccessful)
                Resource.success(response.body()!!)
            else response.toErrorResource()
        }
    }
}
