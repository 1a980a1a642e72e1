/*
 * Builds a TransferRepository from three dependencies resolved by type from the same scope: the
 * payment client, a ContentResolver and the ContactDao. Each needs a declaration in a loaded
 * module, or resolution fails.
 */
package za.co.evberia.pay.lib.koin

import android.content.ContentResolver
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.repository.TransferRepository
import za.co.evberia.pay.lib.data.room.ContactDao

internal val TransferRepositoryDefinition = { scope: Scope, _: DefinitionParameters ->
    TransferRepository(
        paySDKClient = scope.get<PaySDKClient>(),
        resolver = scope.get<ContentResolver>(),
        contactDao = scope.get<ContactDao>()
    )
}
