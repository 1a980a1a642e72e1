/*
 * Backs the wallet search screen. Raw search text goes into _searchText, and a debounced copy is
 * exposed for the view to react to. search turns the text into one contact request, asks the
 * transfer repository which wallets match, and posts the matches as ContactEntity rows.
 * chooseContact emits a navigation event to the transfer screen carrying the chosen wallet id and
 * name.
 */
package za.co.evberia.pay.lib.presentation.scene.transfer

import android.telephony.PhoneNumberUtils
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import java.util.Locale
import za.co.evberia.pay.lib.data.message.ContactRequest
import za.co.evberia.pay.lib.data.room.ContactEntity
import za.co.evberia.pay.lib.domain.repository.ITransferRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.utils.debounce

class ViewModelSearchWallet(
    private val transferRepo: ITransferRepository,
    private val navDirector: INavDirector,
) : BaseViewModel() {

    private val _searchText = MutableLiveData<String>()
    /**
     * The raw stream is passed through debounce with 500L, so observers see settled text rather
     * than every keystroke.
     */
    val debouncedSearchText: MediatorLiveData<String> = _searchText.debounce(500L)

    private val _searchResults = MutableLiveData<List<ContactEntity>>()
    val searchResults: LiveData<List<ContactEntity>> get() = _searchResults

    fun updateSearchText(text: String){
        _searchText.value = text
    }

    fun chooseContact(walletId: String, name: String){
        navEvent.value = navDirector.searchWalletToTransfer(walletId, name)
    }

    // Looks up wallets by e-mail address or phone number; any other text is ignored.
    fun search(text: String){
        // The first lambda re-runs search with the same text, and the second one does the actual
        // lookup.
        networkCall(
            { this.search(text) },
            {
                val contacts = mutableListOf<ContactRequest>()
                when {
                    // The e-mail check runs first, so text that matches both patterns is sent as
                    // an e-mail.
                    Patterns.EMAIL_ADDRESS.matcher(text).matches() -> {
                        contacts.add(ContactRequest("-", email = text, cellphone = null))
                    }
                    PhoneNumberUtils.isGlobalPhoneNumber(text) -> {
                        contacts.add(ContactRequest("-", email = null, cellphone = text.lowercase(Locale.getDefault())))
                    }
                    else -> return@networkCall
                }
                // The list always holds exactly one request, so contacts[0] below is the query
                // itself.
                val found = transferRepo.filterPhoneBookContacts(contacts).unwrap()
                // postValue is used so the result can be published from whatever thread runs this
                // block.
                _searchResults.postValue(found.map {
                    // Each match is labelled with the searched phone number, or with the e-mail
                    // when the search was by e-mail; the unused field is stored as an empty
                    // string.
                    ContactEntity(it.contactId, it.walletId, contacts[0].cellphone
                        ?: contacts[0].email ?: "",
                        contacts[0].cellphone ?: "",
                        contacts[0].email ?: "",
                    )
                })
            }
        )
    }

}
