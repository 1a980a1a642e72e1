@file:JvmName("TokenKt")

package za.co.evberia.pay.lib.data.message

/**
 * Java callers reach these as TokenKt members because of the file's JvmName.
 */
const val TOKEN_ID = "TOKEN_ID"
const val TOKEN_NUMBER = "TOKEN_NUMBER"
const val TOKEN_NAME = "TOKEN_NAME"
const val TOKEN_IMAGE_URL = "TOKEN_IMAGE_URL"
const val TOKEN_IMAGE_ID = "TOKEN_IMAGE_ID"
const val TOKEN_NOTES = "TOKEN_NOTES"
const val TOKEN_DAILY_LIMIT = "TOKEN_DAILY_LIMIT"
const val TOKEN_ENABLED = "TOKEN_ENABLED"
