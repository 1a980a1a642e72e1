/*
 * Request body for token creation; tokenImageID defaults to null when omitted.
 */
package za.co.evberia.pay.lib.data.message

data class CreateToken(
    val name: String,
    val dailyLimitCents: Long,
    val notes: String,
    val tokenNumber: Long,
    val tokenImageID: String? = null
)
