/*
 * Room database holding only the contacts table at schema version 1, and it exposes ContactDao
 * through contactDao().
 */
package za.co.evberia.pay.lib.data.room

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        ContactEntity::class
    ],
    version = 1
)
abstract class EvberiaRoomDatabase : RoomDatabase() {
    abstract fun contactDao(): ContactDao
}
