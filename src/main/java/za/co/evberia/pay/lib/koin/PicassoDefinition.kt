/*
 * Supplies Picasso's shared instance from Picasso.get() rather than building a new one; the scope
 * goes unused.
 */
package za.co.evberia.pay.lib.koin

import com.squareup.picasso.Picasso
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val PicassoDefinition = { scope: Scope, _: DefinitionParameters  ->
    Picasso.get()
}
