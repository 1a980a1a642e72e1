/*
 * Returns a fresh FragmentStatement each time, made with its no-argument constructor; neither the
 * scope nor the parameters affect the result.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.statement.FragmentStatement

internal object FragmentStatementDefinition : Function2<Scope, DefinitionParameters, FragmentStatement> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentStatement = FragmentStatement()
}
