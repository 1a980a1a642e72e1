/*
 * Bundles a wallet, a payment and an error string, all nullable and mutable.
 */
package za.co.evberia.pay.lib.data.message

internal data class PostPayment(
    var wallet: Wallet? = null,
    var payment: Payment? = null,
    var error: String? = null
) {
}
