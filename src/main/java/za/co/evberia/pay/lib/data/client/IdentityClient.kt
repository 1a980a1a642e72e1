package za.co.evberia.pay.lib.data.client

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import za.co.evberia.pay.lib.data.message.OAuthToken
import za.co.evberia.pay.lib.data.message.Register

/**
 * Identity server: token requests are form posts answered with an OAuthToken; no access token is
 * sent with them. Paths are relative to the host given to create.
 */
interface IdentityClient {

    @FormUrlEncoded
    @POST("connect/token")
    suspend fun getToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("cellphone") cellphone: String,
        @Field("otp") otp: String,
        @Field("scope") scope: String
    ): Response<OAuthToken>

    @FormUrlEncoded
    @POST("connect/token")
    suspend fun getTokenWithD6(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("token") token: String,
        @Field("scope") scope: String
    ): Response<OAuthToken>

    @POST("connect/register")
    suspend fun postRegister(@Body register: Register): Response<ResponseBody>

    companion object {
        // Returns the Retrofit instance, so callers still need create(IdentityClient::class.java).
        fun create(host: String): Retrofit =
            Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
