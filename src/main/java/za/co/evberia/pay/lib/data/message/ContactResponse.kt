/*
 * Pairs a contact ID with a wallet ID in the contact filter reply.
 */
package za.co.evberia.pay.lib.data.message

data class ContactResponse(
    val walletId: String,
    val contactId: String
)
