package za.co.evberia.pay.lib.koin

import org.koin.core.module.Module

/**
 * Module body of the SDK's core module: registers every CoreModule definition in this module.
 */
internal fun Module.coreModuleDeclaration() = CoreModule(this)
