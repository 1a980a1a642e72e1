/*
 * Builds ViewModelPay from the payment repository and the navigation director, both resolved by
 * interface. Lookup parameters are ignored, so every instance gets the scope's current bindings.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.pay.ViewModelPay

internal val ViewModelPayDefinition = { scope: Scope, _: DefinitionParameters ->
    ViewModelPay(
        payRepo = scope.get<IPaymentRepository>(),
        navDirector = scope.get<INavDirector>()
    )
}
