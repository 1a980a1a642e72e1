/*
 * Koin definition function that constructs a ViewModelScan. It resolves the IPaymentRepository and
 * INavDirector from the scope on every invoke and passes them in constructor order, ignoring
 * definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.scan.ViewModelScan

internal object ViewModelScanFactory : (Scope, DefinitionParameters) -> ViewModelScan {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ViewModelScan(
        scope.get<IPaymentRepository>(),
        scope.get<INavDirector>()
    )
}
