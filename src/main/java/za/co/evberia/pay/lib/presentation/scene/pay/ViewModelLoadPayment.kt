/*
 * Loads a payment, either an existing one by id or a newly created one, fetches the wallet after
 * it, and posts the navigation target picked by navDirector to navEvent. Both actions run inside
 * requiredNetworkCall and pass a lambda that calls the same action again with the same arguments.
 */
package za.co.evberia.pay.lib.presentation.scene.pay

import za.co.evberia.pay.lib.domain.model.Payment
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector

class ViewModelLoadPayment(
  private val walletRepo: IWalletRepository,
  private val payRepo: IPaymentRepository,
  private val navDirector: INavDirector
) : BaseViewModel() {

  fun fetchPaymentAction(
    paymentId: String,
    allowTopUpAndPay: Boolean): Unit =
    requiredNetworkCall({ fetchPaymentAction(paymentId, allowTopUpAndPay) }) {
      // The payment request returns a pair-like value, and only its first component is kept.
      val payment = payRepo.requestPayment(paymentId).unwrap().first
      val wallet = walletRepo.requestWallet().unwrap()
      // Only a Pending payment opens the pay screen with the wallet. Any other status goes
      // straight to the result screen.
      if(payment.paymentStatus == Payment.PaymentStatus.Pending) navEvent.postValue(navDirector.loadPaymentToPay(wallet, payment, allowTopUpAndPay))
      else navEvent.postValue(navDirector.loadPaymentToPayResult(payment))
    }

  fun createPaymentAction(
    merchantId: String,
    reference: String,
    amount: Long,
    allowTopUpAndPay: Boolean): Unit =
      requiredNetworkCall({ createPaymentAction(merchantId, reference, amount, allowTopUpAndPay) }) {
        // A newly created payment always goes to the pay screen, with no status check.
        val payment = payRepo.createPayment(merchantId, reference, amount).unwrap()
        val wallet = walletRepo.requestWallet().unwrap()
        navEvent.postValue(navDirector.loadPaymentToPay(wallet, payment, allowTopUpAndPay))
      }

}
