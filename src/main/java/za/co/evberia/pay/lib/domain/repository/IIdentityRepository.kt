package za.co.evberia.pay.lib.domain.repository

import za.co.evberia.pay.lib.domain.model.OAuthToken
import za.co.evberia.pay.lib.domain.utils.Event
import za.co.evberia.pay.lib.domain.utils.Resource

/**
 * Identity repository.
 */
interface IIdentityRepository {

    /**
     * Request a One Time Password for the specified telephone number.
     */
    suspend fun requestOTP(cellphone: String): Event

    /**
     * Request access token with telephone number and One Time Password.
     */
    suspend fun requestToken(cellphone: String, otp: String): Resource<OAuthToken>

    /**
     * Request access token with D6 token.
     */
    suspend fun requestTokenWithD6(token: String): Resource<OAuthToken>
}
