/*
 * Exposes the current wallet and the result of a transfer as read-only LiveData, and sets a
 * navigation event for the statement screen. loadWallet and makeTransfer each run their repository
 * call inside a base class wrapper and post the unwrapped result.
 */
package za.co.evberia.pay.lib.presentation.scene.transfer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import za.co.evberia.pay.lib.domain.model.Transfer
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.repository.ITransferRepository
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector

class ViewModelTransfer(
    private val transferRepo: ITransferRepository,
    private val walletRepo: IWalletRepository,
    private val navDirector: INavDirector
) : BaseViewModel() {

    private val _wallet = MutableLiveData<Wallet>()
    /**
     * Only this class writes _wallet; observers get only this read-only view.
     */
    val wallet: LiveData<Wallet> get() = _wallet

    /**
     * Posted once a transfer succeeds; it carries the wallet as it is after the transfer.
     */
    private val _transfer = MutableLiveData<Transfer>()
    val transfer: LiveData<Transfer> get() = _transfer

    fun loadWallet() {
        requiredNetworkCall(::loadWallet) {
            _wallet.postValue(walletRepo.requestWallet().unwrap())
        }
    }

    fun makeTransfer(walletId: String, cents: Long) {
        // Unlike loadWallet, which passes a reference to itself, this passes a lambda that repeats
        // the call with the same walletId and cents.
        networkCall({ makeTransfer(walletId, cents) }) {
            val result = transferRepo.transfer(walletId, cents).unwrap()
            _transfer.postValue(result)
        }
    }

    fun viewStatement() {
        navEvent.value = navDirector.globalStatement()
    }
}
