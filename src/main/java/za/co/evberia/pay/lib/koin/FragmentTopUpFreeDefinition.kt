/*
 * Returns a new FragmentTopUpFree for every call, built without arguments; values in the scope or
 * parameters are never passed to it.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUpFree

internal object FragmentTopUpFreeDefinition : Function2<Scope, DefinitionParameters, FragmentTopUpFree> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentTopUpFree = FragmentTopUpFree()
}
