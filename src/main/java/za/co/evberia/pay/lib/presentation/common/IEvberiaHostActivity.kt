/*
 * Contract a host activity fulfils for payment cancellation, leaving results, unauthorized
 * handling and an optional NFC token-hex callback.
 */
package za.co.evberia.pay.lib.presentation.common

import za.co.evberia.pay.lib.koin.EvberiaKoinComponent

interface IEvberiaHostActivity : EvberiaKoinComponent {
    fun cancelPayment(paymentId: String)
    fun backOnPaymentResult()
    fun onUnauthorized(fn: () -> Unit)
    var onNfcTokenHex: ((tokenHex: String) -> Unit)?
}
