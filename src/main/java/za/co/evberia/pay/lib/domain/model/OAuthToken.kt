/*
 * Holds an OAuth access token with its type and expiry, all kept as text.
 */
package za.co.evberia.pay.lib.domain.model

data class OAuthToken(
	val accessToken: String,
	val expiresIn: String,
	val tokenType: String
)
