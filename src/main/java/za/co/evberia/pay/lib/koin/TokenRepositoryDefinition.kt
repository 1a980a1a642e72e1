/*
 * Resolves a PaySDKClient from the calling scope and wraps it in a new TokenRepository; the
 * parameters are ignored, so PaySDKClient must be registered too.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.repository.TokenRepository

internal object TokenRepositoryDefinition : Function2<Scope, DefinitionParameters, TokenRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TokenRepository {
        val client: PaySDKClient = scope.get()
        return TokenRepository(client)
    }
}
