/*
 * Supplies a newly constructed FragmentSearchWallet on each invocation; no dependencies are
 * resolved from the scope and passed parameters are discarded.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.transfer.FragmentSearchWallet

internal object FragmentSearchWalletDefinition : Function2<Scope, DefinitionParameters, FragmentSearchWallet> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentSearchWallet = FragmentSearchWallet()
}
