/*
 * Carries the fields of a token update; only tokenImageID may be null.
 */
package za.co.evberia.pay.lib.data.message

data class UpdateToken(
    val tokenID: String,
    val tokenNumber: Long,
    val name: String,
    val dailyLimitCents: Long,
    val notes: String,
    val enabled: Boolean,
    val tokenImageID: String?
)
