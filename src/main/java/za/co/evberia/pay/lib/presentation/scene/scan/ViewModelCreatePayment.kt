/*
 * Loads the user's wallet and checks a requested payment amount against fixed limits and the
 * available balance. On failure it shows an okay popup with the reason; otherwise it emits a
 * navigation event that carries a NewPayment.
 */
package za.co.evberia.pay.lib.presentation.scene.scan

import androidx.lifecycle.MutableLiveData
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.data.message.PopupResourceMessage
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.pay.NewPayment

class ViewModelCreatePayment(
  private val walletRepo: IWalletRepository,
  private val navDirector: INavDirector
) : BaseViewModel() {

  val wallet = MutableLiveData<Wallet>()

  fun loadWalletAction() {
    // A reference to this same method is passed to requiredNetworkCall along with the request. The
    // result is posted with postValue, so observers receive it on the main thread.
    requiredNetworkCall(::loadWalletAction) {
      wallet.postValue(walletRepo.requestWallet().unwrap())
    }
  }

  fun createPaymentAction(merchantId: String, reference: String, amount: Long) {
    // Relies on loadWalletAction having already posted a wallet.
    val balance = wallet.value!!.availableBalance

    val msg = validatePaymentAmount(amount, balance)
    if (msg != null) {
      okayPopup.value = msg
    } else {
      navEvent.value = navDirector.createPaymentToLoadPayment(
        NewPayment(
          merchantId, reference, amount
        )
      )
    }
  }

  private fun validatePaymentAmount(amount: Long, balance: Long): IPopupMessage? {
    // The checks run in order and the first failing one wins. An amount of 0 gives the minimum
    // message. 60000000 with a balance of 10 gives the maximum message rather than the balance
    // one. 500 with a balance of 400 gives the balance message, while 400 with a balance of 400
    // passes and returns null.
    return when {
      amount < 1 -> PopupResourceMessage(
        R.string.evberia_title_invalid_amount,
        R.string.evberia_message_min_pay_amount
      )

      amount > 50000000 -> PopupResourceMessage(
        R.string.evberia_title_invalid_amount,
        R.string.evberia_message_max_pay_amount
      )

      amount > balance -> PopupResourceMessage(
        R.string.evberia_title_invalid_amount,
        R.string.evberia_message_amount_greater_than_balance
      )
      else -> null
    }
  }
}
