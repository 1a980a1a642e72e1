/*
 * One row of the contacts table, keyed by contactID, so insertAll overwrites any contact with the
 * same ID.
 */
package za.co.evberia.pay.lib.data.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "contacts")
class ContactEntity(
    @PrimaryKey
    val contactID: String,

    val walletID: String,
    val displayName: String,
    val cellphone: String,
    val email: String
)
