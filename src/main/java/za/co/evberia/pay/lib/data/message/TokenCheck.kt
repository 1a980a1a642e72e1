/*
 * Pairs a token type string with a price held as a Long.
 */
package za.co.evberia.pay.lib.data.message

data class TokenCheck(
    val tokenType: String,
    val price: Long
)
