/*
 * Runs a network call and turns any thrown exception into an error result, so callers get a
 * Resource or Event rather than an exception.
 */
package za.co.evberia.pay.lib.data.repository

import java.io.IOException
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.domain.utils.Event
import za.co.evberia.pay.lib.domain.utils.Resource

interface IRepository {

    suspend fun <T> retrofitCall(fn: suspend () -> Resource<T>): Resource<T> {
        return try {
            fn()
        } catch (e: IOException) {
            Resource.error(PopupErrorMessage.BadConnection())
        } catch (e: Exception) {
            Resource.error(PopupErrorMessage.FailedResponse())
        }
    }

    suspend fun retrofitEvent(fn: suspend () -> Event): Event {
        return try {
            fn()
        } catch (e: IOException) {
            Event.error(PopupErrorMessage.BadConnection())
        } catch (e: Exception) {
            Event.error(PopupErrorMessage.FailedResponse())
        }
    }
}
