package za.co.evberia.pay.lib.koin

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Fragment factory definition.
 */
internal val FragmentFactoryDefinition =
    { _: Scope, _: DefinitionParameters -> EvberiaKoinFragmentFactory() }
