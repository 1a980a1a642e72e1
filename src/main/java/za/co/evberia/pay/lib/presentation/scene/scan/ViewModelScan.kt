/*
 * Turns decoded QR scan results into navigation events, first checking the merchant with the
 * payment repository for merchant-based codes. Merchant lookups run inside requiredNetworkCall,
 * with a retry lambda that calls the same method again with the same arguments. A request failure
 * carrying any other popup message becomes an invalid-QR popup. Connection failures and failures
 * without a message are rethrown out of the block. Payment-id and token scans navigate at once
 * through setValue. flashOn holds the torch state that the screen toggles.
 */
package za.co.evberia.pay.lib.presentation.scene.scan

import androidx.lifecycle.MutableLiveData
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.data.message.PopupResourceMessage
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.common.BaseViewModel
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.pay.NewPayment
import za.co.evberia.pay.lib.presentation.utils.FailedRequestException

internal class ViewModelScan constructor(
    private val payRepo: IPaymentRepository,
    private val navDirector: INavDirector
) : BaseViewModel() {

    val flashOn = MutableLiveData(false)
    val wallet = MutableLiveData<Wallet>()

    /**
     * flashOn is created holding false, so the forced unwrap reads that initial state until a new
     * value is posted.
     */
    fun toggleFlashlight() = flashOn.postValue(!flashOn.value!!)

    fun onPresetPaymentScan(merchantId: String, reference: String, amount: Long) {
        // The first lambda is the retry action given to requiredNetworkCall, which repeats this
        // scan with the same arguments.
        requiredNetworkCall({ onPresetPaymentScan(merchantId, reference, amount) }) {
            try {
                // The merchant result is only a check here: if unwrap throws
                // FailedRequestException, the navigation below is skipped.
                payRepo.requestMerchant(merchantId).unwrap()
                navEvent.postValue(navDirector.scanToLoadPayment(NewPayment(merchantId, reference, amount)))
            } catch (requestError: FailedRequestException) {
                replaceNetworkErrorsWithQrError(requestError)
            }
        }
    }

    fun onCustomPaymentScan(merchantId: String, reference: String) {
        requiredNetworkCall({ onCustomPaymentScan(merchantId, reference) }) {
            try {
                // Unlike the preset case, the looked-up merchant name is passed on to the
                // create-payment screen.
                val merchantName = payRepo.requestMerchant(merchantId).unwrap().merchantName
                navEvent.postValue(navDirector.scanToCreatePayment(merchantId, merchantName, reference))
            } catch (requestException: FailedRequestException) {
                replaceNetworkErrorsWithQrError(requestException)
            }
        }
    }

    fun onCreatedPaymentScan(paymentId: String) {
        // This uses setValue rather than postValue, so it must be called on the main thread.
        navEvent.value = navDirector.scanToLoadPayment(paymentId)
    }

    fun onTokenHexScan(tokenHex: String, onlyScanTokenQr: Boolean) {
        if (onlyScanTokenQr) {
            navEvent.value = navDirector.tokenScanComplete(tokenHex)
        } else navEvent.value = navDirector.scanToTokenEditor(tokenHex)
    }

    /**
     * The checks run in order and the first failure wins. For example, 60000000 against a balance
     * of 100 reports the maximum-amount message, not the balance one. The method returns null only
     * when the value is within 1..50000000 and no more than availableBalance.
     */
    private fun validatePaymentAmount(paymentValue: Long, availableBalance: Long): IPopupMessage? = when {
        paymentValue < 1 -> PopupResourceMessage(R.string.evberia_title_invalid_amount, R.string.evberia_message_min_pay_amount)
        paymentValue > 50000000 -> PopupResourceMessage(R.string.evberia_title_invalid_amount, R.string.evberia_message_max_pay_amount)
        paymentValue > availableBalance -> PopupResourceMessage(R.string.evberia_title_invalid_amount, R.string.evberia_message_amount_greater_than_balance)
        else -> null
    }

    // Connection problems are passed on; any other request failure is shown as an invalid QR code.
    private fun replaceNetworkErrorsWithQrError(e: FailedRequestException) {
        // A null popupMessage is rethrown as well, so only failures carrying some other message
        // are turned into the invalid-QR popup.
        if (e.popupMessage is PopupErrorMessage.BadConnection || e.popupMessage == null) throw e
        okayPopup.postValue(PopupErrorMessage.InvalidQrCode())
    }

}
