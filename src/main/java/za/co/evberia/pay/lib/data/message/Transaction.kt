/*
 * Holds a transaction's reference, amount, date-time and type, and copies them in that order into
 * the domain Transaction.
 */
package za.co.evberia.pay.lib.data.message

data class Transaction(
    val reference: String,
    val amount: Double,
    val dateTime: String,
    val type: Int,
) {
    fun toModel() = za.co.evberia.pay.lib.domain.model.Transaction(reference, amount, dateTime, type)
}
