/*
 * Wraps a single Wallet in a message that carries nothing else.
 */
package za.co.evberia.pay.lib.data.message

data class GetWallet(
    val wallet: Wallet
)
