/*
 * Carries a payment record in the message layer and converts it into either the domain Payment or
 * the smaller TokenPayment view.
 */
package za.co.evberia.pay.lib.data.message

import za.co.evberia.pay.lib.domain.model.TokenPayment

internal data class Payment(
    val paymentID: String,
    val amount: Long,
    val createdAt: String,
    val authorizedAt: String?,
    val expiredAt: String?,
    val expires: String,
    val canceledAt: String?,
    val reversedAt: String?,
    val paidAt: String?,
    val clientID: String,
    val merchantID: String,
    val merchantName: String,
    val merchantAccountReference: String?,
    val status: Int,
    val walletID: String?,
    val reference: String,
    val cardPaymentFee: Long = 0
) {
    /**
     * Passes every field by position in declaration order, so the domain Payment constructor must
     * keep this exact parameter order. cardPaymentFee is 0 whenever the caller omitted it.
     */
    fun toModel(): za.co.evberia.pay.lib.domain.model.Payment =
        za.co.evberia.pay.lib.domain.model.Payment(
            paymentID,
            amount,
            createdAt,
            authorizedAt,
            expiredAt,
            expires,
            canceledAt,
            reversedAt,
            paidAt,
            clientID,
            merchantID,
            merchantName,
            merchantAccountReference,
            status,
            walletID,
            reference,
            cardPaymentFee
        )

    /**
     * Keeps only the ID, amount, creation time, paid time and merchant name. paidAt may still be
     * null here.
     */
    fun toTokenPayment(): TokenPayment =
        TokenPayment(paymentID, amount, createdAt, paidAt, merchantName)
}
