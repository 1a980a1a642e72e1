/*
 * Constructs a fresh FragmentTopUpFast on each invocation with no arguments, leaving the supplied
 * scope and definition parameters entirely untouched.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUpFast

internal object FragmentTopUpFastDefinition : Function2<Scope, DefinitionParameters, FragmentTopUpFast> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentTopUpFast = FragmentTopUpFast()
}
