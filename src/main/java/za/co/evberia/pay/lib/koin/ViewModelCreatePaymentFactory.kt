/*
 * Koin definition function that constructs a ViewModelCreatePayment. It resolves the
 * IWalletRepository and INavDirector from the scope on every invoke and passes them in constructor
 * order, ignoring definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.IWalletRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.scan.ViewModelCreatePayment

internal object ViewModelCreatePaymentFactory : (Scope, DefinitionParameters) -> ViewModelCreatePayment {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ViewModelCreatePayment(
        scope.get<IWalletRepository>(),
        scope.get<INavDirector>()
    )
}
