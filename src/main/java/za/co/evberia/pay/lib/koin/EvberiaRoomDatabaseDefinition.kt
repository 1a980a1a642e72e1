package za.co.evberia.pay.lib.koin

import androidx.room.Room

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.data.room.EvberiaRoomDatabase

/**
 * Each call builds a new database object on the file evberia_database; a different name would open
 * a separate, empty file.
 */
internal object EvberiaRoomDatabaseDefinition : Function2<Scope, DefinitionParameters, EvberiaRoomDatabase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EvberiaRoomDatabase = Room.databaseBuilder(
        scope.androidContext(),
        EvberiaRoomDatabase::class.java,
        "evberia_database"
    ).build()
}
