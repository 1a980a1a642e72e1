/*
 * Returns a new FragmentAddCard on every call, built with no arguments and using neither the scope
 * nor the passed parameters.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

import za.co.evberia.pay.lib.presentation.scene.topup.FragmentAddCard

internal object FragmentAddCardDefinition : Function2<Scope, DefinitionParameters, FragmentAddCard> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): FragmentAddCard = FragmentAddCard()
}
