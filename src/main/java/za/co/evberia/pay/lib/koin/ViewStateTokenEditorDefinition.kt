/*
 * Creates a new ViewStateTokenEditor with no dependencies; the scope and lookup parameters go
 * unused.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.presentation.scene.token.ViewStateTokenEditor

internal val ViewStateTokenEditorDefinition = { scope: Scope, _: DefinitionParameters  ->
    ViewStateTokenEditor()
}
