/*
 * Reads the Koin property PROPERTY_IDENTITY_HOST, passes it to IdentityClient.create, and asks the
 * returned object to create an IdentityClient implementation; that property must be loaded first.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.data.client.IdentityClient

internal object IdentityClientDefinition : Function2<Scope, DefinitionParameters, IdentityClient> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): IdentityClient = IdentityClient.create(scope.getProperty("PROPERTY_IDENTITY_HOST")).create(IdentityClient::class.java)
}
