/*
 * Creates a fresh FragmentLoadPayment through its no-argument constructor on each call; the scope
 * and definition parameters are left unused.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.pay.FragmentLoadPayment

internal object FragmentLoadPaymentDefinition : Function2<Scope, DefinitionParameters, FragmentLoadPayment> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentLoadPayment = FragmentLoadPayment()
}
