/*
 * Configures a KoinApplication when invoked by binding the Android application context, loading
 * the given string properties and registering the modules.
 */
package za.co.evberia.pay.lib.koin

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication

internal class EvberiaKoinContextInitialize(
    private val applicationContext: Context,
    private val properties: Map<String, String>
) : (KoinApplication) -> Unit {

    override fun invoke(koinApplication: KoinApplication) {
        with(koinApplication) {
            androidContext(applicationContext)
            properties(properties)

            // Joins the user modules and the core module into one list, which is loaded in a
            // single modules call.
            modules(EvberiaKoinContext.userModules + EvberiaKoinContext.coreModule)
        }
    }
}
