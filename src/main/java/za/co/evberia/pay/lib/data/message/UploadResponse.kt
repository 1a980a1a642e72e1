/*
 * Holds the single tokenImageID of an upload reply, which is never null.
 */
package za.co.evberia.pay.lib.data.message

data class UploadResponse(
    val tokenImageID: String,
)
