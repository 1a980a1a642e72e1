/*
 * Carries a client ID, a client secret and a cellphone number as one immutable value.
 */
package za.co.evberia.pay.lib.data.message

data class Register(
    val clientID: String,
    val clientSecret: String,
    val cellphone: String,
)
