package za.co.evberia.pay.lib.data.message

/**
 * Interface for popup message via String
 */
interface IPopupStringMessage : IPopupMessage {
    /**
     * Plain text rather than resource ids, the string counterpart of IPopupResourceMessage.
     */
    val title: String
    val content: String
}
