/*
 * Declares how Koin builds an IdentityRepository. The client resolves by type from the scope, and
 * the client id and secret come from the properties given to EvberiaKoinContext.initialize or
 * setProperty.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.data.client.IdentityClient
import za.co.evberia.pay.lib.data.repository.IdentityRepository

internal val IdentityRepositoryDefinition = { scope: Scope, _: DefinitionParameters ->
    IdentityRepository(
        identityClient = scope.get<IdentityClient>(),
        clientId = scope.getProperty(EvberiaKoinContext.PROP_CLIENT_ID),
        clientSecret = scope.getProperty(EvberiaKoinContext.PROP_CLIENT_SECRET)
    )
}
