/*
 * Produces a new FragmentTokenEditor on every call via the empty constructor, so any values given
 * as definition parameters never reach it.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor

internal object FragmentTokenEditorDefinition : Function2<Scope, DefinitionParameters, FragmentTokenEditor> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentTokenEditor = FragmentTokenEditor()
}
