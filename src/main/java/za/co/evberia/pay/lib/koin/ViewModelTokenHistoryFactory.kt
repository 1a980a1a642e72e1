/*
 * Koin definition function that constructs a ViewModelTokenHistory from the IPaymentRepository in
 * scope. Unlike the other view-model factories here, it takes no INavDirector, and it ignores
 * definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenHistory

internal object ViewModelTokenHistoryFactory : (Scope, DefinitionParameters) -> ViewModelTokenHistory {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ViewModelTokenHistory(
        scope.get<IPaymentRepository>()
    )
}
