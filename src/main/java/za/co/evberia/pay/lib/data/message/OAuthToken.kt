/*
 * Gson SerializedName maps the snake_case keys of an OAuth token response onto camelCase
 * properties.
 */
package za.co.evberia.pay.lib.data.message

import com.google.gson.annotations.SerializedName

data class OAuthToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("expires_in") val expiresIn: String,
    @SerializedName("token_type") val tokenType: String
)
