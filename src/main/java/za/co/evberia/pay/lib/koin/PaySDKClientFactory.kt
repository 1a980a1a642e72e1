/*
 * Koin definition function that builds the PaySDKClient. It passes the PROPERTY_PAY_HOST property
 * and the scope's SharedPreferenceManager to PaySDKClient.create, then calls create on that result
 * with the PaySDKClient class.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.data.client.PaySDKClient
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

internal object PaySDKClientFactory : (Scope, DefinitionParameters) -> PaySDKClient {
    override fun invoke(scope: Scope, params: DefinitionParameters): PaySDKClient =
        PaySDKClient
            .create(
                scope.getProperty("PROPERTY_PAY_HOST"),
                scope.get<SharedPreferenceManager>()
            ).create(PaySDKClient::class.java)
}
