/*
 * Turns a failed Retrofit response into a Resource or Event based on its HTTP status. A 401 gives
 * unauthorized and any other 4xx gives a BadRequest popup carrying the body's "error" JSON field.
 * A 5xx gives a FailedResponse popup and anything else an InvalidResponse popup. Both converters
 * share one body reader, so they treat codes the same way.
 */
package za.co.evberia.pay.lib.data.utils

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.domain.utils.Event
import za.co.evberia.pay.lib.domain.utils.Resource

object RetrofitResponseExtension {
    fun <T, U> Response<T>.toErrorResource(): Resource<U> {
        val message: String
        val code = code()
        return when (code) {
            // The 401 branch must stay above the 4xx range, because `when` takes the first branch
            // that matches and 401 also lies in 400..499.
            401 -> Resource.unauthorized()
            in 400..499 -> {
                message = if (errorBody() == null) {
                    ""
                } else {
                    errorBody()!!.retrieveErrorMessage()
                }
                Resource.error(PopupErrorMessage.BadRequest(message))
            }
            in 500..599 -> Resource.error(PopupErrorMessage.FailedResponse())
            else -> Resource.error(PopupErrorMessage.InvalidResponse())
        }
    }

    fun <T> Response<T>.toErrorEvent(): Event {
        val message: String
        val code = code()
        return when (code) {
            401 -> Event.unauthorized()
            in 400..499 -> {
                message = if (errorBody() == null) {
                    ""
                } else {
                    errorBody()!!.retrieveErrorMessage()
                }
                Event.error(PopupErrorMessage.BadRequest(message))
            }
            in 500..599 -> Event.error(PopupErrorMessage.FailedResponse())
            else -> Event.error(PopupErrorMessage.InvalidResponse())
        }
    }

    private fun ResponseBody.retrieveErrorMessage(key: String = "error"): String {
        // OkHttp lets `string()` read the body only once; an empty body gives an empty message
        // rather than a JSON parse.
        val errorMessage = string()
        if (errorMessage.isEmpty()) {
            return ""
        }
        val jsonObj = JSONObject(errorMessage)
        return jsonObj.getString(key)
    }
}
