/*
 * Creates a dependency-free ViewStateTopUp, which ViewModelTopUpDefinition resolves by type from
 * the scope.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.presentation.scene.topup.ViewStateTopUp

internal val ViewStateTopUpDefinition = { scope: Scope, _: DefinitionParameters  ->
    ViewStateTopUp()
}
