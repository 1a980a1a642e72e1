/*
 * Koin definition function returning a new FragmentScan on every invoke, with the scope and
 * parameters left unused.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.presentation.scene.scan.FragmentScan

internal object FragmentScanFactory : (Scope, DefinitionParameters) -> FragmentScan {
    override fun invoke(scope: Scope, params: DefinitionParameters) = FragmentScan()
}
