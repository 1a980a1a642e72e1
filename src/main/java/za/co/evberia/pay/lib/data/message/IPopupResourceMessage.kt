package za.co.evberia.pay.lib.data.message

/**
 * Interface for popup message via resource Id
 */
interface IPopupResourceMessage : IPopupMessage {
    /**
     * Both are Int resource ids, not text; IPopupStringMessage carries text directly.
     */
    val title: Int
    val content: Int
}
