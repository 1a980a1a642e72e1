/*
 * Builds a SharedPreferenceManager from the application context that EvberiaKoinContext.initialize
 * registers through androidContext.
 */
package za.co.evberia.pay.lib.koin

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import za.co.evberia.pay.lib.utils.SharedPreferenceManager

internal val SharedPreferenceManagerDefinition= { scope: Scope, _: DefinitionParameters  ->
    SharedPreferenceManager(scope.androidContext())
}
