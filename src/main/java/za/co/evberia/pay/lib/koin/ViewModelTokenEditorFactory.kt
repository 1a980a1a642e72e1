/*
 * Koin definition function that constructs a ViewModelTokenEditor from three scope lookups: the
 * ViewStateTokenEditor, ITokenRepository and INavDirector. They are passed by position, so their
 * order must match the constructor, and definition parameters are ignored.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.domain.repository.ITokenRepository
import za.co.evberia.pay.lib.presentation.common.INavDirector
import za.co.evberia.pay.lib.presentation.scene.token.ViewModelTokenEditor
import za.co.evberia.pay.lib.presentation.scene.token.ViewStateTokenEditor

internal object ViewModelTokenEditorFactory : (Scope, DefinitionParameters) -> ViewModelTokenEditor {
    override fun invoke(scope: Scope, params: DefinitionParameters) = ViewModelTokenEditor(
        scope.get<ViewStateTokenEditor>(),
        scope.get<ITokenRepository>(),
        scope.get<INavDirector>()
    )
}
