/*
 * Koin definition function that constructs a new FragmentCreatePayment on every invoke, using
 * neither the scope nor the definition parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.presentation.scene.scan.FragmentCreatePayment

internal object FragmentCreatePaymentFactory : (Scope, DefinitionParameters) -> FragmentCreatePayment {
    override fun invoke(scope: Scope, params: DefinitionParameters) = FragmentCreatePayment()
}
