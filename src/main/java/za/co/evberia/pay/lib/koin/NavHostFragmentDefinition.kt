/*
 * Returns a new NavHostFragment with no arguments, so no navigation graph is set on it here; scope
 * and parameters go unused.
 */
package za.co.evberia.pay.lib.koin

import androidx.navigation.fragment.NavHostFragment

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NavHostFragmentDefinition : Function2<Scope, DefinitionParameters, NavHostFragment> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): NavHostFragment = NavHostFragment()
}
