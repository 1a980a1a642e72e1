/*
 * Looks up Picasso from the given component's Koin container, with the stored qualifier and
 * parameters, on every invoke. Being a zero-argument function, it fits wherever a () -> Picasso is
 * expected.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import com.squareup.picasso.Picasso
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PicassoInjectLambda(private val thisInject: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) :
        Lambda<Picasso>(0), Function0<Picasso> {
    override fun invoke(): Picasso = thisInject.getKoin().let { koin ->
        koin.get(Picasso::class, qualifier, parameters)
    }
}
