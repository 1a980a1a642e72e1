/*
 * Builds a new FragmentTransfer each time through its no-argument constructor; nothing is drawn
 * from the scope or the parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.transfer.FragmentTransfer

internal object FragmentTransferDefinition : Function2<Scope, DefinitionParameters, FragmentTransfer> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentTransfer = FragmentTransfer()
}
