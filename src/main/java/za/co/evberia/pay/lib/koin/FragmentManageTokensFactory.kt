/*
 * Koin definition function that constructs a new FragmentManageTokens on every invoke; the scope
 * and definition parameters go unused.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentManageTokens

internal object FragmentManageTokensFactory : (Scope, DefinitionParameters) -> FragmentManageTokens {
    override fun invoke(scope: Scope, params: DefinitionParameters) = FragmentManageTokens()
}
