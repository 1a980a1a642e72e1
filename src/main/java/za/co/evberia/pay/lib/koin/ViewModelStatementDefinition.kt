/*
 * Builds ViewModelStatement with only the payment repository, resolved through its
 * IPaymentRepository binding in the calling scope; unlike the pay view models, it takes no
 * navigation director.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.IPaymentRepository
import za.co.evberia.pay.lib.presentation.scene.statement.ViewModelStatement

internal val ViewModelStatementDefinition = { scope: Scope, _: DefinitionParameters ->
    ViewModelStatement(
        paymentRepo = scope.get<IPaymentRepository>()
    )
}
