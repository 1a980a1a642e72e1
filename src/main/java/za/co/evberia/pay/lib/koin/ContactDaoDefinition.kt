package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.data.room.ContactDao
import za.co.evberia.pay.lib.data.room.EvberiaRoomDatabase

internal object ContactDaoDefinition : Function2<Scope, DefinitionParameters, ContactDao> {
    /**
     * Looks up EvberiaRoomDatabase in the same scope, so that definition must also be registered.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ContactDao = scope.get<EvberiaRoomDatabase>().contactDao()
}
