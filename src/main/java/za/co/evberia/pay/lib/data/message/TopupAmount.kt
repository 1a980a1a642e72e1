/*
 * Holds an amount, a fee and an id that defaults to 0, and copies all three into the domain
 * TopupAmount.
 */
package za.co.evberia.pay.lib.data.message

data class TopupAmount(
    val amount: Long,
    val fee: Long,
    var id: Int = 0
) {
    fun toModel() = za.co.evberia.pay.lib.domain.model.TopupAmount(amount, fee, id)
}
