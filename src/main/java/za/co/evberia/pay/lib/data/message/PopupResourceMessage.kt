/*
 * Holds a title and content resource ID pair, each defaulting to 0.
 */
package za.co.evberia.pay.lib.data.message

class PopupResourceMessage (
    override val title: Int =0,
    override val content: Int =0
): IPopupMessage,
IPopupResourceMessage {
}
