package za.co.evberia.pay.lib.domain.repository

import za.co.evberia.pay.lib.domain.model.InstantEftTransaction
import za.co.evberia.pay.lib.domain.model.Merchant
import za.co.evberia.pay.lib.domain.model.Payment
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.model.TokenPayment
import za.co.evberia.pay.lib.domain.model.Transaction
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.model.WalletTransaction
import za.co.evberia.pay.lib.domain.utils.Resource

/**
 * Payment repository.
 */
interface IPaymentRepository {

    /**
     * Request merchant information.
     */
    suspend fun requestMerchant(merchantID: String): Resource<Merchant>

    /**
     * Create a payment for a merchant.
     */
    suspend fun createPayment(merchantID: String, reference: String, amount: Long): Resource<Payment>

    /**
     * Request payment information.
     */
    suspend fun requestPayment(paymentID: String): Resource<Pair<Payment,Wallet>>

    /**
     * Execute payment using credit card.
     */
    suspend fun executePaymentWithCard(paymentID: String, cardID: String) : Resource<Pair<Payment,Wallet>>

    /**
     * Execute payment using build in wallet.
     */
    suspend fun executePayment(paymentID: String): Resource<Pair<Payment,Wallet>>

    /**
     * Authorize payment using build in wallet.
     */
    suspend fun authorizePayment(paymentID: String): Resource<Pair<Payment,Wallet>>

    /**
     * Cancel payment using build in wallet.
     */
    suspend fun cancelPayment(paymentID: String): Resource<Pair<Payment,Wallet>>

    /**
     * Request payment history.
     */
    suspend fun requestPaymentHistory(): Resource<Pair<List<Payment>,Wallet>>

    /**
     * Top up wallet with credit card.
     */
    suspend fun topupWithCard(topupCode: Int, amount: Long, cardID: String): Resource<Wallet>

    /**
     * Top up wallet with instant EFT.
     */
    suspend fun topupWithInstantEft(topupCode: Int, amount: Long = 0): Resource<InstantEftTransaction>

    /**
     * Request top up fee.
     */
    suspend fun requestTopUpFee(): Resource<Double>

    /**
     * Request transaction list as a list of WalletTransactions.
     */
    suspend fun requestTransactionList(): Resource<Pair<List<WalletTransaction>, Wallet>>

    /**
     * Request transaction history.
     */
    suspend fun requestTransactionHistory(): Resource<Pair<List<Transaction>, Wallet>>

    /**
     * Request Token payment history.
     */
    suspend fun requestTokenPaymentHistory(tokenID: String): Resource<Pair<Token, List<TokenPayment>>>
}
