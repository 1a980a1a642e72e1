/*
 * Models a phone book contact; toContactRequest keeps its ID, email and cellphone and drops the
 * display name.
 */
package za.co.evberia.pay.lib.domain.model

import za.co.evberia.pay.lib.data.message.ContactRequest

data class PhoneBookContact(val contactID: String, val displayName: String, val email: String?, val cellphone: String?) {
    fun toContactRequest(): ContactRequest {
        return ContactRequest(contactID, email, cellphone)
    }
}
