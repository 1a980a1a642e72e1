/*
 * Lets callers build a popup from any title and content text.
 */
package za.co.evberia.pay.lib.data.message

class PopupStringMessage (
    override val title: String = "",
    override val content: String = ""
): IPopupMessage,
IPopupStringMessage
