/*
 * Each call constructs a new FragmentOzow with no arguments, so nothing from the scope or
 * parameters reaches the fragment.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.topup.FragmentOzow

internal object FragmentOzowDefinition : Function2<Scope, DefinitionParameters, FragmentOzow> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentOzow = FragmentOzow()
}
