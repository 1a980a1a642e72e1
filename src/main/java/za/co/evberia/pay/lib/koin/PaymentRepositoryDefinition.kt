/*
 * Tells Koin to build a PaymentRepository around whichever PaySDKClient the calling scope
 * resolves; any parameters passed at lookup are ignored.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.data.repository.PaymentRepository

internal val PaymentRepositoryDefinition = { scope: Scope, _: DefinitionParameters ->
    PaymentRepository(
        paySDKClient = scope.get<PaySDKClient>()
    )
}
