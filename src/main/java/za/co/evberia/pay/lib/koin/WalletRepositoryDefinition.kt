/*
 * Resolves a PaySDKClient and a SharedPreferenceManager from the calling scope and passes them, in
 * that order, to a new WalletRepository; both must be registered in Koin, and the parameters are
 * ignored.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.repository.WalletRepository
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

internal object WalletRepositoryDefinition : Function2<Scope, DefinitionParameters, WalletRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): WalletRepository {
        val client: PaySDKClient = scope.get()
        val manager: SharedPreferenceManager = scope.get()
        return WalletRepository(client, manager)
    }
}
