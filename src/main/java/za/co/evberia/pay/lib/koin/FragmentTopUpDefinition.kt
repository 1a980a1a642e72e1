/*
 * Each call returns a newly made FragmentTopUp from its empty constructor, without reading the
 * scope or the parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.topup.FragmentTopUp

internal object FragmentTopUpDefinition : Function2<Scope, DefinitionParameters, FragmentTopUp> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentTopUp = FragmentTopUp()
}
