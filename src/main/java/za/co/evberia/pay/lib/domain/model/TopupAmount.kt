/*
 * Pairs an amount with its fee; id alone is mutable and defaults to 0.
 */
package za.co.evberia.pay.lib.domain.model

data class TopupAmount(
    val amount: Long,
    val fee: Long,
    var id: Int = 0
)
