/*
 * Builds and holds a private Koin application for the library from the caller's modules,
 * coreModule and string properties. initialize must run before reload, setProperty, getProperty or
 * koinApp, because each of these dereferences mKoinApp and throws until it is set. Calling
 * initialize again closes the previous application first.
 */
package za.co.evberia.pay.lib.koin

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.module.Module
import org.koin.dsl.koinApplication
import org.koin.dsl.module

internal object EvberiaKoinContext {

    lateinit var userModules: List<Module>
    private var mKoinApp: KoinApplication? = null
    private var loaded = false

    val koinApp: KoinApplication get() = mKoinApp!!

    val coreModule: Module = module { coreModuleDeclaration() }

    /**
     * The repository definitions read these keys through scope.getProperty, so each key must be in
     * the map passed to initialize or set later.
     */
    const val PROP_CLIENT_ID = "PROPERTY_CLIENT_ID"
    const val PROP_CLIENT_SECRET = "PROPERTY_CLIENT_SECRET"
    const val PROP_IDENTITY_HOST = "PROPERTY_IDENTITY_HOST"
    const val PROP_PAY_HOST = "PROPERTY_PAY_HOST"

    fun initialize(applicationContext: Context, properties: Map<String, String>, vararg modules: Module) {
        userModules = modules.toList()
        mKoinApp?.close()
        mKoinApp = koinApplication {
            androidContext(applicationContext)
            properties(properties)
            modules(userModules + coreModule)
        }
        loaded = true
    }

    fun reload() {
        val modules = userModules + coreModule
        // Unloading and then reloading the same modules discards the instances they created, so
        // later lookups build fresh ones.
        koinApp.unloadModules(modules)
        koinApp.modules(modules)
        loaded = true
    }

    fun setProperty(key: String, value: String) {
        koinApp.koin.setProperty(key, value)
    }

    fun getProperty(key: String): String? {
        return koinApp.koin.getProperty<String>(key)
    }

}
