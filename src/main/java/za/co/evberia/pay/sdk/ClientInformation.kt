/*
 * Holds the client ID and secret pair as one value.
 */
package za.co.evberia.pay.sdk

data class ClientInformation(val clientID: String, val clientSecret: String)
