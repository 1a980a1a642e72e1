/*
 * Defines string keys named after each token field, and a token message whose name, limit, notes,
 * enabled flag and image ID can be changed in place and then converted into the domain Token.
 */
package za.co.evberia.pay.lib.data.message

/**
 * Java callers reach these as TokenKt members because of the file's name.
 */
const val TOKEN_ID = "TOKEN_ID"
const val TOKEN_NUMBER = "TOKEN_NUMBER"
const val TOKEN_NAME = "TOKEN_NAME"
const val TOKEN_IMAGE_URL = "TOKEN_IMAGE_URL"
const val TOKEN_IMAGE_ID = "TOKEN_IMAGE_ID"
const val TOKEN_NOTES = "TOKEN_NOTES"
const val TOKEN_DAILY_LIMIT = "TOKEN_DAILY_LIMIT"
const val TOKEN_ENABLED = "TOKEN_ENABLED"

data class Token (
    val tokenID: String,
    val tokenNumber: Long,
    val createdAt: String,
    val tokenImageURL: String,
    var name: String,
    var dailyLimitCents: Long,
    var notes: String,
    var enabled: Boolean,
    var tokenImageID: String? = null
) {
    /**
     * Arguments are passed by position, so reordering either constructor's parameters would
     * silently swap values of the same type, such as the strings.
     */
    fun toModel() = za.co.evberia.pay.lib.domain.model.Token(tokenID, tokenNumber, createdAt, tokenImageURL,
        name, dailyLimitCents, notes, enabled, tokenImageID)
}
