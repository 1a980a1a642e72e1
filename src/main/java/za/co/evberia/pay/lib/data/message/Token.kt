package za.co.evberia.pay.lib.data.message

/**
 * The var fields count in equals and hashCode, so editing a token changes its hash.
 */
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
     * Arguments are passed by position, so this order must match the domain Token constructor.
     */
    fun toModel() = za.co.evberia.pay.lib.domain.model.Token(tokenID, tokenNumber, createdAt, tokenImageURL,
        name, dailyLimitCents, notes, enabled, tokenImageID)
}
