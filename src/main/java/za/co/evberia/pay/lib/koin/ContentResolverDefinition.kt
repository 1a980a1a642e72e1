/*
 * Hands out the ContentResolver of the Android context registered with Koin, so that context must
 * be supplied at Koin startup.
 */
package za.co.evberia.pay.lib.koin

import android.content.ContentResolver

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ContentResolverDefinition : Function2<Scope, DefinitionParameters, ContentResolver> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ContentResolver = scope.androidContext().contentResolver
}
