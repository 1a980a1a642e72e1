package za.co.evberia.pay.lib.data.message

/**
 * Interface for popup message
 */
interface IPopupMessage
