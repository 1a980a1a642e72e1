/*
 * Sends every Koin lookup from implementing components to the library's own Koin application.
 */
package za.co.evberia.pay.lib.koin

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface EvberiaKoinComponent : KoinComponent {
    override fun getKoin(): Koin = EvberiaKoinContext.koinApp.koin
}
