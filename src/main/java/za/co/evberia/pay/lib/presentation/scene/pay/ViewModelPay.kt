/*
 * Settles a payment by id, executing it when the balance suffices and authorizing it otherwise,
 * then posts navigation to the result screen. Both paths run inside networkCall with a lambda that
 * repeats the same call.
 */
package za.co.evberia.pay.lib.presentation.scene.pay

import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector

class ViewModelPay(
  private val payRepo: IPaymentRepository,
  private val navDirector: INavDirector
) : BaseViewModel() {

    /**
     * When balanceSufficient is false, authorizePayment runs and onSuccess is never called.
     */
    fun payAction(paymentId: String, balanceSufficient: Boolean, onSuccess: () -> Unit = {}) =
      if (balanceSufficient) executePayment(paymentId, onSuccess) else authorizePayment(paymentId)


    /**
     * Shows the insufficient-funds error through the okayPopupFinish popup event.
     */
    fun insufficientFundsAction() =
      okayPopupFinish.postValue(PopupErrorMessage.InsufficientFunds())

    private fun executePayment(paymentId: String, onSuccess: () -> Unit): Unit =
      networkCall({ executePayment(paymentId, onSuccess) }) {
        val payment = payRepo.executePayment(paymentId).unwrap().first
        // onSuccess runs only after the execute result has been unwrapped, and before navigation
        // is posted.
        onSuccess()
        navEvent.postValue(navDirector.payToPayResult(payment))
      }

    private fun authorizePayment(paymentId: String): Unit =
      networkCall({ authorizePayment(paymentId) }) {
        val payment = payRepo.authorizePayment(paymentId).unwrap().first
        navEvent.postValue(navDirector.payToPayResult(payment))
      }
}
