/*
 * Koin definition function that constructs a ViewModelSearchWallet. It resolves the
 * ITransferRepository and INavDirector from the scope on every invoke and passes them in
 * constructor order, ignoring definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.ITransferRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.transfer.ViewModelSearchWallet

internal object ViewModelSearchWalletFactory : (Scope, DefinitionParameters) -> ViewModelSearchWallet {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ViewModelSearchWallet(
        scope.get<ITransferRepository>(),
        scope.get<INavDirector>()
    )
}
