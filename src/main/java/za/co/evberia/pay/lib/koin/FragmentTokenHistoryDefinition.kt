/*
 * Creates a new FragmentTokenHistory for each call with no constructor arguments; the scope and
 * parameters passed in play no part.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenHistory

internal object FragmentTokenHistoryDefinition : Function2<Scope, DefinitionParameters, FragmentTokenHistory> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentTokenHistory = FragmentTokenHistory()
}
