/*
 * Mutable holder of the merchant ID, merchant reference and amount for a payment.
 */
package za.co.evberia.pay.lib.domain.model

data class PaymentRequest(var merchantId: String, var merchantReference: String, var amount: Long)
