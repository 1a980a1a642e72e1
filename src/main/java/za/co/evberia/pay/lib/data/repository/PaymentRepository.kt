/*
 * Turns the pay SDK's HTTP responses into Resource results that hold domain models. Every method
 * sends one request through PaySDKClient inside retrofitCall and then branches on
 * response.isSuccessful. On success it unwraps the body with !!, converts each message with
 * toModel (or toTokenPayment), and pairs results such as a payment with its wallet. On failure it
 * returns response.toErrorResource(). The exception is a 400 from the payment or merchant lookup,
 * which becomes a specific popup error. The class holds no state beyond the client, so calls are
 * independent and need no set order.
 */
package za.co.evberia.pay.lib.data.repository

import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.message.NewPayment
import za.co.evberia.pay.lib.data.message.PaymentWithCard
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.data.message.TopupWithCard
import za.co.evberia.pay.lib.data.message.TopupWithInstantEft
import za.co.evberia.pay.lib.data.utils.RetrofitResponseExtension.toErrorResource
import za.co.evberia.pay.lib.domain.model.InstantEftTransaction
import za.co.evberia.pay.lib.domain.model.Merchant
import za.co.evberia.pay.lib.domain.model.Payment
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.model.TokenPayment
import za.co.evberia.pay.lib.domain.model.Transaction
import za.co.evberia.pay.lib.domain.model.Wallet
import za.co.evberia.pay.lib.domain.model.WalletTransaction
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.domain.utils.Resource

/**
 * Implements the domain repository contract, and takes the retrofitCall wrapper from IRepository,
 * which every override here uses.
 */
internal class PaymentRepository(private val paySDKClient: PaySDKClient) : IPaymentRepository,
    IRepository {
    override suspend fun requestPayment(paymentID: String): Resource<Pair<Payment, Wallet>> =
        retrofitCall {
            val response = paySDKClient.getPayment(paymentID)

            // Only a 400 gets special handling, becoming InvalidPayment. Any other failing code,
            // for example 404 or 500, falls through to the generic toErrorResource conversion.
            if (response.isSuccessful) {
                // The body, and its payment and wallet fields, are required to be non-null on
                // success. A null throws NullPointerException inside the retrofitCall block rather
                // than producing a Resource.error here.
                val data = response.body()!!

                val payment = data.payment!!.toModel()
                val wallet = data.wallet!!.toModel()

                Resource.success(payment to wallet)
            } else if (response.code() == 400) {
                Resource.error(PopupErrorMessage.InvalidPayment())
            } else {
                response.toErrorResource()
            }
        }

    override suspend fun requestMerchant(merchantID: String): Resource<Merchant> =
        retrofitCall {
            val response = paySDKClient.getMerchant(merchantID)

            if (response.isSuccessful) {
                val data = response.body()!!

                Resource.success(data.toModel())
            } else if (response.code() == 400)
                Resource.error(PopupErrorMessage.InvalidMerchant())
            else {
                response.toErrorResource()
            }
        }

    override suspend fun requestPaymentHistory(): Resource<Pair<List<Payment>, Wallet>> =
        retrofitCall {
            val response = paySDKClient.getPaymentHistory()

            if (response.isSuccessful) {
                val data = response.body()!!

                // payments and wallet are dereferenced without !!, so the response message
                // declares them non-null. An empty payments list maps to an empty list, not to an
                // error.
                val payments = data.payments.map { it.toModel() }
                val wallet = data.wallet.toModel()

                Resource.success(payments to wallet)
            } else {
                response.toErrorResource()
            }
        }

    override suspend fun requestTransactionHistory(): Resource<Pair<List<Transaction>, Wallet>> =
        retrofitCall {
            val response = paySDKClient.getTransactionHistory()

            if (response.isSuccessful) {
                val data = response.body()!!

                // Transactions are mapped one by one to Transaction. The wallet is returned
                // alongside them so callers can show the balance with the history.
                val transactions = data.transactions.map { it.toModel() }
                val wallet = data.wallet.toModel()

                Resource.success(transactions to wallet)
            } else {
                response.toErrorResource()
            }
        }

    override suspend fun requestTransactionList(): Resource<Pair<List<WalletTransaction>, Wallet>> =
        retrofitCall {
            val response = paySDKClient.getTransactionList()

            if (response.isSuccessful) {
                val data = response.body()!!

                // This list endpoint yields WalletTransaction models rather than Transaction, even
                // though the shape matches requestTransactionHistory.
                val transactions = data.transactions.map { it.toModel() }

                val wallet = data.wallet.toModel()

                Resource.success(transactions to wallet)
            } else {
                response.toErrorResource()
            }
        }

    override suspend fun requestTokenPaymentHistory(tokenID: String): Resource<Pair<Token, List<TokenPayment>>> =
        retrofitCall {
            val response = paySDKClient.getTokenPayments(tokenID)
            if(response.isSuccessful) {
                val data = response.body()!!
                val token = data.token.toModel()
                // Token payments use toTokenPayment instead of toModel, and the result pair puts
                // the token first and the list second.
                val payments = data.payments.map { it.toTokenPayment() }
                Resource.success(token to payments)
            }  else {
                response.toErrorResource()
            }
        }

    override suspend fun requestTopUpFee(): Resource<Double> = retrofitCall {
        val response = paySDKClient.getTopUpFee()

        if(response.isSuccessful)
            // The fee is passed through as the raw Double from the body, with no model conversion.
            Resource.success(response.body()!!.topUpFee)
        else response.toErrorResource()
    }

    override suspend fun createPayment(
        merchantID: String,
        reference: String,
        amount: Long
    ): Resource<Payment> = retrofitCall {
        // amount is a Long and goes into NewPayment unchanged alongside the merchant ID and
        // reference.
        val response = paySDKClient.createPayment(NewPayment(merchantID, reference, amount))

        if (response.isSuccessful) {
            val data = response.body()!!

            Resource.success(data.toModel())
        } else response.toErrorResource()
    }

    override suspend fun executePayment(paymentID: String): Resource<Pair<Payment, Wallet>> =
        retrofitCall {
            val response = paySDKClient.postExecutePayment(paymentID)

            if (response.isSuccessful) {

                val data = response.body()!!

                // Execution returns the updated payment and the wallet after the debit, both
                // required non-null as in requestPayment.
                val payment = data.payment!!.toModel()
                val wallet = data.wallet!!.toModel()

                Resource.success(payment to wallet)
            } else {
                response.toErrorResource()
            }
        }

    override suspend fun authorizePayment(paymentID: String): Resource<Pair<Payment, Wallet>> =
        retrofitCall {
            val response = paySDKClient.postAuthorizePayment(paymentID)

            if (response.isSuccessful) {
                val data = response.body()!!

                // Authorization uses the same success shape as execute and cancel. Only the client
                // endpoint differs.
                val payment = data.payment!!.toModel()
                val wallet = data.wallet!!.toModel()

                Resource.success(payment to wallet)
            } else {
                response.toErrorResource()
            }
        }

    override suspend fun cancelPayment(paymentID: String): Resource<Pair<Payment, Wallet>> =
        retrofitCall {
            val response = paySDKClient.postCancelPayment(paymentID)

            if (response.isSuccessful) {
                val data = response.body()!!

                // Cancel also returns the payment and wallet pair, so callers can refresh both
                // from one response.
                val payment = data.payment!!.toModel()
                val wallet = data.wallet!!.toModel()

                Resource.success(payment to wallet)
            } else {
                response.toErrorResource()
            }
        }

    override suspend fun executePaymentWithCard(
        paymentID: String,
        cardID: String
    ): Resource<Pair<Payment, Wallet>> = retrofitCall {
        // PaymentWithCard takes the payment ID first and the card ID second, matching the method's
        // parameter order.
        val response = paySDKClient.postExecutePaymentWithCard(PaymentWithCard(paymentID, cardID))

        if (response.isSuccessful) {
            val data = response.body()!!

            val payment = data.payment!!.toModel()
            val wallet = data.wallet!!.toModel()

            Resource.success(payment to wallet)
        } else {
            response.toErrorResource()
        }
    }

    override suspend fun topupWithCard(topupCode: Int, amount: Long, cardID: String): Resource<Wallet> = retrofitCall {
        // TopupWithCard is built as code, cardID, amount, which differs from this method's
        // parameter order of code, amount, cardID. Keep this in mind when changing either
        // signature.
        val response = paySDKClient.postTopupWithCard(TopupWithCard(topupCode,cardID,amount))

        if(response.isSuccessful) {
            val data = response.body()!!

            // Only the wallet is taken from the top-up body, and any other fields are ignored. A
            // missing wallet throws rather than returning an error resource.
            val wallet = data.wallet!!

            Resource.success(wallet.toModel())
        }   else {
            response.toErrorResource()
        }
    }

    override suspend fun topupWithInstantEft(
        topupCode: Int,
        amount: Long,
    ): Resource<InstantEftTransaction> = retrofitCall {
        // Instant EFT top-up sends no card. The whole body converts to an InstantEftTransaction
        // instead of a wallet.
        val response =
            paySDKClient.postTopupWithInstantEft(TopupWithInstantEft(topupCode, amount))

        if (response.isSuccessful) {
            val data = response.body()!!

            Resource.success(data.toModel())
        } else {
            response.toErrorResource()
        }
    }
}
