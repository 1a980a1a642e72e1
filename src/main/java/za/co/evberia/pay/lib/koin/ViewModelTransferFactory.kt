/*
 * Koin definition function that constructs a ViewModelTransfer from the ITransferRepository,
 * IWalletRepository and INavDirector in scope. They are passed by position, so this order must
 * match the constructor, and definition parameters are ignored.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.ITransferRepository
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.transfer.ViewModelTransfer

internal object ViewModelTransferFactory : (Scope, DefinitionParameters) -> ViewModelTransfer {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ViewModelTransfer(
        scope.get<ITransferRepository>(),
        scope.get<IWalletRepository>(),
        scope.get<INavDirector>()
    )
}
