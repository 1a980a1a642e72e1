/*
 * Koin definition function that constructs a ViewModelManageTokens. It resolves the
 * ITokenRepository and INavDirector from the scope on every invoke and passes them in constructor
 * order, ignoring definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.ITokenRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelManageTokens

internal object ViewModelManageTokensFactory : (Scope, DefinitionParameters) -> ViewModelManageTokens {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ViewModelManageTokens(
        scope.get<ITokenRepository>(),
        scope.get<INavDirector>()
    )
}
