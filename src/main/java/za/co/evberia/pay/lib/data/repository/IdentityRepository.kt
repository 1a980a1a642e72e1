/*
 * Requests OAuth tokens and OTPs from the identity client, sending the stored client id and secret
 * with each request. Each method runs inside retrofitCall or retrofitEvent, so thrown errors
 * become BadConnection or FailedResponse results. A successful token response is copied into an
 * OAuthToken. A 400 becomes a specific popup error, and any other failure goes through the
 * response's error conversion.
 */
package za.co.evberia.pay.lib.data.repository

import za.co.evberia.pay.lib.data.client.IdentityClient
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.data.message.Register
import za.co.evberia.pay.lib.data.utils.RetrofitResponseExtension.toErrorEvent
import za.co.evberia.pay.lib.data.utils.RetrofitResponseExtension.toErrorResource
import za.co.evberia.pay.lib.domain.model.OAuthToken
import za.co.evberia.pay.lib.domain.repository.IIdentityRepository
import za.co.evberia.pay.lib.domain.utils.Event
import za.co.evberia.pay.lib.domain.utils.Resource

class IdentityRepository(
    private val identityClient: IdentityClient,
    private val clientId: String,
    private val clientSecret: String
) : IIdentityRepository, IRepository {

    override suspend fun requestToken(
        cellphone: String,
        otp: String
    ) = retrofitCall {
        val response = identityClient.getToken(
            clientId,
            clientSecret,
            "password",
            cellphone,
            otp,
            "pay-sdk-app"
        )

        if (response.isSuccessful) {
            // If a successful response has no body, the non-null assertion throws, and
            // retrofitCall reports that as FailedResponse.
            val token = response.body()!!
            Resource.success(
                OAuthToken(
                    accessToken = token.accessToken,
                    expiresIn = token.expiresIn,
                    tokenType = token.tokenType
                )
            )
        } else
            if (response.code() == 400) {
                // Status 400 is treated as a rejected OTP for this cellphone; every other error
                // code goes to toErrorResource.
                Resource.error(PopupErrorMessage.InvalidOtp())
            } else {
                response.toErrorResource()
            }
    }

    override suspend fun requestTokenWithD6(
        token: String
    ) = retrofitCall {
        val response = identityClient.getTokenWithD6(
            clientId,
            clientSecret,
            "d6",
            token,
            "pay-sdk-app",
        )

        if (response.isSuccessful) {
            val oAuthToken = response.body()!!
            Resource.success(
                OAuthToken(
                    accessToken = oAuthToken.accessToken,
                    expiresIn = oAuthToken.expiresIn,
                    tokenType = oAuthToken.tokenType
                )
            )
        } else
            if (response.code() == 400) {
                // This uses the same mapping as requestToken, except that a 400 means the D6 token
                // was rejected.
                Resource.error(PopupErrorMessage.InvalidD6Token())
            } else {
                response.toErrorResource()
            }
    }

    override suspend fun requestOTP(cellphone: String) = retrofitEvent {
        val register = Register(
            clientId,
            clientSecret,
            cellphone
        )

        // Only success or failure is reported; the response body is never read.
        val response = identityClient.postRegister(register)

        if (response.isSuccessful) {
            Event.success()
        } else {
            response.toErrorEvent()
        }
    }
}
