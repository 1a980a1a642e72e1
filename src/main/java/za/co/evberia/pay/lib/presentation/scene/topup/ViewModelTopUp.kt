/*
 * Drives the top-up screen by loading fee, amount options and wallet into the shared
 * ViewStateTopUp, then sending a top-up either to a card charge, to an add-card screen when the
 * wallet has no card, or to an instant-EFT transaction. Network work runs through BaseViewModel's
 * networkCall helpers, and the results are posted into the view state or emitted as navigation
 * events.
 */
package za.co.evberia.pay.lib.presentation.scene.topup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.common.EvberiaEnvironment
import za.co.evberia.pay.lib.presentation.utils.combineWith
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

internal class ViewModelTopUp(
        val viewState: ViewStateTopUp,
        private val paymentRepo: IPaymentRepository,
        private val walletRepo: IWalletRepository,
        private val navDirector: INavDirector,
        private val sharedPreferenceManager: SharedPreferenceManager
) : BaseViewModel() {

    private val secondaryLoading = MutableLiveData<Boolean>()

    /**
     * True while either flag is true, and a null flag counts as false; for example, loading null
     * with secondaryLoading true gives true.
     */
    val combinedLoading : LiveData<Boolean> = loading.combineWith(secondaryLoading) {
        firstLoading, secondLoading -> firstLoading == true || secondLoading == true
    }

    fun initialLoad() {
        requiredNetworkCall(this::initialLoad) { loadData() }
    }

    fun refreshAction() {
        // Only the base loading flag is checked here, so a card top-up that reports on
        // secondaryLoading does not block a refresh.
        if (loading.value == true) return

        networkCall(this::refreshAction) { loadData() }
    }

    /**
     * The default is evaluated at call time and throws if the wallet or its cardID is null, which
     * is why initiateCardTopUp checks cardID first. The lambda given to networkCall captures
     * cardID, so rerunning it charges the same card.
     */
    fun cardTopUpAction(cardID: String = viewState.wallet.value!!.cardID!!) {
        networkCall(secondaryLoading, { cardTopUpAction(cardID) }) {
            viewState.wallet.postValue(paymentRepo.topupWithCard(
                    viewState.topUpCode.value!!,
                    viewState.selectedTopUpAmount.value!!,
                    cardID
            ).unwrap())
            viewState.isSuccessfulTopUp.postValue(true)
        }
    }

    fun removeCardAction() {
        networkCall(this::removeCardAction) {
            viewState.wallet.postValue(walletRepo.requestRemoveCard().unwrap())
        }
    }

    fun initiateTopUpAction() {
        // Throws if isToppingUpWithCard has no value yet.
        when (viewState.isToppingUpWithCard.value!!) {
            true -> initiateCardTopUp()
            false -> initiateOzowTopUp()
        }
    }

    fun viewStatementAction() {
        navEvent.value = navDirector.topUpToStatement()
    }

    /**
     * The three requests run one after another, and the wallet is posted last.
     */
    private suspend fun loadData() {
        viewState.topUpFee.postValue(paymentRepo.requestTopUpFee().unwrap())
        viewState.topUpAmounts.postValue(walletRepo.requestTopupAmounts().unwrap())
        viewState.wallet.postValue(walletRepo.requestWallet().unwrap())
    }

    private fun initiateCardTopUp() {
        if (viewState.wallet.value!!.cardID != null) cardTopUpAction()
        else addCard()
    }

    private fun initiateOzowTopUp() {
        networkCall(this::initiateOzowTopUp) {
            val transaction = paymentRepo.topupWithInstantEft(
                    viewState.topUpCode.value!!,
                    viewState.selectedTopUpAmount.value!!).unwrap()

            navEvent.postValue(navDirector.topUpToOzow(transaction))
        }
    }

    private fun addCard() {
        // isLive is true only when the stored environment resolves to PROD.
        val isProd = EvberiaEnvironment.fromValue(sharedPreferenceManager.environment) == EvberiaEnvironment.PROD

        navEvent.value = navDirector.topUpToAddCard(NewCard(
                amount = viewState.selectedTopUpAmount.value!!,
                fee = viewState.calculatedFee.value!!,
                walletID = viewState.wallet.value!!.walletID,
                isLive = isProd
        ))
    }
}
