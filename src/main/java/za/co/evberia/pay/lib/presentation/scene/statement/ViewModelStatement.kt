/*
 * Holds the statement screen's wallet and transaction list as LiveData. Both are filled from one
 * repository call, and the two load methods differ only in the base class wrapper they run under.
 */
package za.co.evberia.pay.lib.presentation.scene.statement

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.model.WalletTransaction
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel

class ViewModelStatement(
        private val paymentRepo: IPaymentRepository
) : BaseViewModel() {

    /**
     * [LiveData] of [WalletTransaction]s.
     */
    val wallet = MutableLiveData<Wallet>()
    val transactions = MutableLiveData<List<WalletTransaction>>()
    /**
     * Re-emits whenever transactions changes, so an empty list gives false.
     */
    val hasTransactions: LiveData<Boolean> = Transformations.map(transactions) {
        it.isNotEmpty()
    }

    fun initialLoad() = requiredNetworkCall(::initialLoad) {
        paymentRepo.requestTransactionList().unwrap().let {
            // The unwrapped pair holds the transaction list first and the wallet second. postValue
            // is used because it can be called from a background thread.
            transactions.postValue(it.first)
            wallet.postValue(it.second)
        }
    }

    fun fetchTransactionsAction() = networkCall(::fetchTransactionsAction) {
        paymentRepo.requestTransactionList().unwrap().let {
            transactions.postValue(it.first)
            wallet.postValue(it.second)
        }
    }
}
