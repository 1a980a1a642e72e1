/*
 * Reads and writes the contacts table through Room. getAllContacts emits a new list, sorted by
 * name, each time the table changes.
 */
package za.co.evberia.pay.lib.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactDao {

    @Query("SELECT * FROM contacts ORDER BY displayName ASC")
    fun getAllContacts(): Flow<List<ContactEntity>>

    /**
     * Uses the default ABORT strategy, so a duplicate contactID fails here, while insertAll
     * replaces the existing row.
     */
    @Insert
    suspend fun insert(contact: ContactEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(vararg contact: ContactEntity)

    @Query("DELETE FROM contacts")
    suspend fun clear()
}
