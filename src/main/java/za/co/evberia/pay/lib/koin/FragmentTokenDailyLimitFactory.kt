/*
 * Koin definition function that constructs a new FragmentTokenDailyLimit on every invoke, using
 * neither the scope nor the definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenDailyLimit

internal object FragmentTokenDailyLimitFactory : (Scope, DefinitionParameters) -> FragmentTokenDailyLimit {
    override fun invoke(scope: Scope, params: DefinitionParameters) = FragmentTokenDailyLimit()
}
