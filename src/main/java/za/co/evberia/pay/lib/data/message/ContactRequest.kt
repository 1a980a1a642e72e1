/*
 * Holds one contact sent for filtering; its email and cellphone may each be null.
 */
package za.co.evberia.pay.lib.data.message

data class ContactRequest(
    val contactID: String,
    val email: String?,
    val cellphone: String?
)
