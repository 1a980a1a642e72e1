/*
 * Loads one token's payment history from payRepo into tokenPayments and exposes, through
 * hasPayments, whether that list has entries. Both load paths take the token id as an argument,
 * since the class stores none.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import za.co.evberia.pay.lib.domain.model.TokenPayment
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel

internal class ViewModelTokenHistory constructor(
    private val payRepo: IPaymentRepository
) : BaseViewModel() {

    val tokenPayments = MutableLiveData<List<TokenPayment>>()

    /**
     * An empty list maps to false.
     */
    val hasPayments: LiveData<Boolean> = Transformations.map(tokenPayments) {
        it.isNotEmpty()
    }

    fun initialLoadAction(tokenId: String): Unit = requiredNetworkCall({ initialLoadAction(tokenId) }) {
        // Only the second component of the unwrapped result is kept.
        tokenPayments.postValue(payRepo.requestTokenPaymentHistory(tokenId).unwrap().second)
    }

    fun refreshAction(tokenId: String) {
        // Returns without fetching only while loading reads true.
        if (this.loading.value == true) return
        networkCall({ refreshAction(tokenId) }) {
            tokenPayments.postValue(payRepo.requestTokenPaymentHistory(tokenId).unwrap().second)
        }
    }
}
