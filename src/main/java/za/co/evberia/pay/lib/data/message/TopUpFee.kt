/*
 * Wraps a single top-up fee, held as a Double rather than a Long.
 */
package za.co.evberia.pay.lib.data.message

data class TopUpFee(
    val topUpFee: Double
)
