package za.co.evberia.pay.lib.data.message

/**
 * Merchant DTO
 */
internal data class Merchant(
    val merchantName: String
) {
    /**
     * Maps DTO to domain model
     */
    fun toModel() = za.co.evberia.pay.lib.domain.model.Merchant(merchantName = merchantName)
}
