/*
 * Builds a new FragmentPay per call from its empty constructor, ignoring both the scope and any
 * definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.pay.FragmentPay

internal object FragmentPayDefinition : Function2<Scope, DefinitionParameters, FragmentPay> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentPay = FragmentPay()
}
