/*
 * Declares the wallet, card token, transfer, payment and payment token endpoints as suspend HTTP
 * calls. Each returns a Retrofit Response, so a non-2xx reply does not throw; the caller checks
 * the status and reads the body. The companion builds the Retrofit instance. Its OkHttp
 * interceptor adds a bearer Authorization header to each request, using the token from the shared
 * preference manager. When no token is stored, it answers locally with a 401 and makes no network
 * call. Gson converts request and response bodies.
 */
package za.co.evberia.pay.lib.data.client

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import za.co.evberia.pay.lib.data.message.ContactRequest
import za.co.evberia.pay.lib.data.message.ContactResponse
import za.co.evberia.pay.lib.data.message.CreateToken
import za.co.evberia.pay.lib.data.message.GetHistory
import za.co.evberia.pay.lib.data.message.GetTopupAmounts
import za.co.evberia.pay.lib.data.message.GetTransactions
import za.co.evberia.pay.lib.data.message.GetWallet
import za.co.evberia.pay.lib.data.message.GetWalletTransactions
import za.co.evberia.pay.lib.data.message.InstantEftTransaction
import za.co.evberia.pay.lib.data.message.Merchant
import za.co.evberia.pay.lib.data.message.NewPayment
import za.co.evberia.pay.lib.data.message.Payment
import za.co.evberia.pay.lib.data.message.PaymentWithCard
import za.co.evberia.pay.lib.data.message.PostPayment
import za.co.evberia.pay.lib.data.message.Token
import za.co.evberia.pay.lib.data.message.TokenCheck
import za.co.evberia.pay.lib.data.message.TokenWithPayments
import za.co.evberia.pay.lib.data.message.TopUpFee
import za.co.evberia.pay.lib.data.message.TopupWithCard
import za.co.evberia.pay.lib.data.message.TopupWithInstantEft
import za.co.evberia.pay.lib.data.message.TransferRequest
import za.co.evberia.pay.lib.data.message.TransferResponse
import za.co.evberia.pay.lib.data.message.UpdateToken
import za.co.evberia.pay.lib.data.message.UploadResponse
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

/**
 * Retrofit builds the implementation at run time from these annotations. Every method is suspend
 * and must be called from a coroutine. Paths begin with a slash, so Retrofit resolves them from
 * the host root and drops any path segment in the base URL.
 */
internal interface PaySDKClient {

    // Wallet

    @GET("/v1/app")
    suspend fun getWallet(): Response<GetWallet>

    @POST("/v1/app/card/remove")
    suspend fun postRemoveCard(): Response<GetWallet>

    @GET("/v1/app/topup/amounts")
    suspend fun getTopupAmounts(): Response<GetTopupAmounts>

    @POST("/v1/app/topup/card")
    suspend fun postTopupWithCard(
        @Body topupWithCard: TopupWithCard
    ): Response<PostPayment>

    @POST("/v1/app/topup/instant")
    suspend fun postTopupWithInstantEft(
        @Body topupWithInstantEft: TopupWithInstantEft
    ): Response<InstantEftTransaction>

    @GET("/v1/app/topup/fee")
    suspend fun getTopUpFee(): Response<TopUpFee>

    // Wallet End

    // Card Tokens

    @POST("/v1/app/token/create")
    suspend fun createToken(@Body createToken: CreateToken): Response<Token>

    @GET("/v1/app/token")
    suspend fun getTokens(): Response<List<Token>>

    // Card Tokens End

    // Transfer

    @POST("/v1/app/transfer/contacts")
    suspend fun filterContacts(@Body contacts: List<ContactRequest>): Response<List<ContactResponse>>

    @POST("/v1/app/transfer/")
    suspend fun transfer(@Body request: TransferRequest): Response<TransferResponse>

    @GET("/v1/app/transaction/list")
    suspend fun getTransactionList(): Response<GetWalletTransactions>

    // Transfer End

    // Pay

    @POST("/v1/app/payment")
    suspend fun createPayment(@Body newPayment: NewPayment): Response<Payment>

    /**
     * Uses the same path as getWallet; only the paymentid query parameter tells the two requests
     * apart, and the reply is parsed as PostPayment.
     */
    @GET("/v1/app")
    suspend fun getPayment(@Query("paymentid") paymentID: String): Response<PostPayment>

    @GET("/v1/app/merchant")
    suspend fun getMerchant(@Query("merchantId") merchantID: String): Response<Merchant>

    @POST("/v1/app/payment/execute/card")
    suspend fun postExecutePaymentWithCard(
        @Body paymentWithCard: PaymentWithCard
    ): Response<PostPayment>

    @POST("/v1/app/payment/authorize")
    suspend fun postAuthorizePayment(@Query("paymentid") paymentID: String): Response<PostPayment>

    @POST("/v1/app/payment/execute")
    suspend fun postExecutePayment(@Query("paymentid") paymentID: String): Response<PostPayment>

    @POST("/v1/app/payment/cancel")
    suspend fun postCancelPayment(@Query("paymentid") paymentID: String): Response<PostPayment>

    @GET("/v1/app/payment/history")
    suspend fun getPaymentHistory(): Response<GetHistory>

    // Pay End

    // Payment Tokens

    @GET("/v1/app/token/number")
    suspend fun isTokenUsed(@Query("tokennumber") tokenNumber: String): Response<TokenCheck>

    @Multipart
    @POST("/v1/app/token/image")
    suspend fun upload(@Part file: MultipartBody.Part): Response<UploadResponse>

    @POST("/v1/app/token/update")
    suspend fun updateTokenHolder(@Body updateToken: UpdateToken): Response<Token>

    @POST("/v1/app/token/disable")
    suspend fun blockToken(@Query("tokenid") tokenId: String): Response<Token>

    @POST("/v1/app/token/enable")
    suspend fun unblockToken(@Query("tokenid") tokenId: String): Response<Token>

    @GET("/v1/app/token/payments")
    suspend fun getTokenPayments(@Query("tokenId") tokenID: String): Response<TokenWithPayments>

    @GET("/v1/app/transaction/history")
    suspend fun getTransactionHistory(): Response<GetTransactions>

    // Payment Tokens End

    companion object {
        // Returns the configured Retrofit, not an implementation of this interface; calling
        // create(PaySDKClient::class.java) on it yields one. Retrofit's baseUrl throws
        // IllegalArgumentException unless host ends with a slash.
        fun create(
            host: String,
            sharedPreferenceManager: SharedPreferenceManager
        ): Retrofit {

            val client = OkHttpClient.Builder()
            // The token is read inside the lambda, so each request uses whatever token is stored
            // when it is sent, not when the client was built.
            client.addInterceptor { chain ->
                val accessToken = sharedPreferenceManager.accessToken
                val request: okhttp3.Response = if (accessToken == null) {

                    // This branch never calls chain.proceed, so nothing is sent. Retrofit gets an
                    // unsuccessful Response with code 401 and an empty error body, so a missing
                    // token looks to callers like a rejected one.
                    okhttp3.Response.Builder().body(ResponseBody.create(null, ""))
                        .code(401)
                        .protocol(Protocol.HTTP_2)
                        .message("No valid access token provided")
                        .request(chain.request()).build()
                } else {
                    // OkHttp requests are immutable, so a copy is built with the header added; for
                    // example, token abc gives "Authorization: Bearer abc".
                    val builder = chain.request()
                        .newBuilder()
                        .addHeader("Authorization", String.format("Bearer %s", accessToken))
                        .build()
                    chain.proceed(builder)
                }
                request
            }


            // Gson serializes the @Body objects and parses replies into each method's declared
            // type; the OkHttp client passed here carries the token interceptor.
            return Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build()
        }
    }
}
