/*
 * Sends token operations to the server through the injected PaySDKClient and turns each HTTP
 * response into a Resource. Every method runs inside retrofitCall and checks isSuccessful. On
 * success it unwraps the body and maps it to a domain Token or a plain value. On failure it hands
 * the response to toErrorResource, except the token check, which first maps two status codes to
 * popup errors.
 */
package za.co.evberia.pay.lib.data.repository

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.message.CreateToken
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.data.message.UpdateToken
import za.co.evberia.pay.lib.data.utils.RetrofitResponseExtension.toErrorResource
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.domain.repository.ITokenRepository
import za.co.evberia.pay.lib.domain.utils.Resource

internal class TokenRepository(private val paySDKClient: PaySDKClient) : ITokenRepository, IRepository {
    override suspend fun requestCheckToken(tokenNumber: String): Resource<Pair<String, Long>> =
        retrofitCall {
            val response = paySDKClient.isTokenUsed(tokenNumber)
            if (response.isSuccessful) {
                // A success reply is assumed to carry a body; the !! throws if a 2xx reply arrives
                // without one.
                val data = response.body()!!
                // The pair holds the token type first and its price second.
                Resource.success(Pair(data.tokenType, data.price))
            } else {
                // 404: tag not registered, 422: tag already in use
                when (response.code()) {
                    404 -> Resource.error(PopupErrorMessage.UnregisteredTagNumber())
                    422 -> Resource.error(PopupErrorMessage.UsedTagNumber())
                    else -> response.toErrorResource()
                }
            }
        }


    override suspend fun requestCreateToken(
        name: String,
        dailyLimitCents: Long,
        notes: String,
        tokenNumber: Long,
        tokenImageID: String?
    ): Resource<Token> = retrofitCall {
        // The arguments go into CreateToken in declaration order; tokenImageID may be null.
        val response = paySDKClient.createToken(
            CreateToken(
                name,
                dailyLimitCents,
                notes,
                tokenNumber,
                tokenImageID
            )
        )
        if (response.isSuccessful) {
            val token = response.body()!!
            Resource.success(token.toModel())
        } else {
            response.toErrorResource()
        }
    }

    override suspend fun requestUpdateToken(
        tokenID: String,
        tokenNumber: Long,
        name: String,
        dailyLimitCents: Long,
        notes: String,
        enabled: Boolean,
        tokenImageID: String?
    ): Resource<Token> = retrofitCall {
        // UpdateToken sends the full token state, including enabled, along with the tokenID that
        // picks the token.
        val response = paySDKClient.updateTokenHolder(
            UpdateToken(
                tokenID,
                tokenNumber,
                name,
                dailyLimitCents,
                notes,
                enabled,
                tokenImageID
            )
        )
        if (response.isSuccessful) {
            val token = response.body()!!
            Resource.success(token.toModel())
        } else {
            response.toErrorResource()
        }
    }

    override suspend fun requestTokens(): Resource<List<Token>> = retrofitCall {
        val response = paySDKClient.getTokens()
        if (response.isSuccessful) {
            // Each item is mapped one by one, so an empty list gives a successful empty result.
            val tokens: List<Token> = response.body()!!.map { it.toModel() }
            Resource.success(tokens)
        } else {
            response.toErrorResource()
        }
    }

    override suspend fun requestBlockToken(tokenId: String): Resource<Token> = retrofitCall {
        // Block and unblock share one shape, each returning the token as the server sends it back
        // after the change.
        val response = paySDKClient.blockToken(tokenId)
        if (response.isSuccessful) {
            val stoken = response.body()!!
            Resource.success(stoken.toModel())
        } else {
            response.toErrorResource()
        }
    }

    override suspend fun requestUnblockToken(tokenId: String): Resource<Token> = retrofitCall {
        val response = paySDKClient.unblockToken(tokenId)
        if (response.isSuccessful) {
            val stoken = response.body()!!
            Resource.success(stoken.toModel())
        } else {
            response.toErrorResource()
        }
    }

    override suspend fun requestUploadTokenImage(imagePath: String): Resource<String> =
        retrofitCall {
            val file = File(imagePath)
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
            // The part goes under form field "file" with the file's own name, so /x/y/photo.jpg is
            // sent as photo.jpg.
            val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
            val response = paySDKClient.upload(part)
            if (response.isSuccessful) {
                val result = response.body()!!
                // Only the tokenImageID from the upload reply is passed back to the caller.
                Resource.success(result.tokenImageID)
            } else {
                response.toErrorResource()
            }
        }


}
