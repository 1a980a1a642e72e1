/*
 * Closed set of QR payloads: a payment ID, a merchant reference with or without an amount, or a
 * hex token.
 */
package za.co.evberia.pay.lib.domain.model

sealed class QrCode {
    class CreatedPayment(val paymentId: String) : QrCode()
    class PresetPayment(val merchantId: String, val reference: String, val amount: Long) : QrCode()
    class CustomPayment(val merchantId: String, val reference: String) : QrCode()
    class TokenHex(val tokenHex: String) : QrCode()
}
