/*
 * Defines the closed set of error popups. One variant carries caller-supplied text under a literal
 * title. Every other variant holds Android string resource IDs for its title and body. Because the
 * class is sealed, a when over the variants can be exhaustive. Each variant is a plain class, so
 * every error shown gets its own instance and no state is shared.
 */
package za.co.evberia.pay.lib.data.message

import za.co.evberia.pay.lib.R

sealed class PopupErrorMessage: IPopupMessage {

    /**
     * This is the only variant whose title and content are plain strings. Content is whatever text
     * the caller passes, shown unchanged.
     */
    class BadRequest(content: String): PopupErrorMessage(), IPopupStringMessage {
        override val content = content
        override val title = "Bad Request"
    }
    /**
     * Title and content are R.string IDs rather than text, so whatever displays them must resolve
     * them through Android resources first.
     */
    class BadConnection: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_connection_problem
        override val content = R.string.evberia_message_check_connection
    }
    class FailedResponse: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_server_error
        override val content = R.string.evberia_message_something_went_wrong
    }
    class InvalidResponse: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_unexpected_error
        override val content = R.string.evberia_message_invalid_response
    }
    class InvalidOtp: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_invalid_otp
        override val content = R.string.evberia_message_invalid_otp
    }
    class InvalidD6Token: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_invalid_access_token
        override val content = R.string.evberia_message_invalid_access_token_d6
    }
    class FailedOtpRequest: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_otp_request_error
        override val content = R.string.evberia_message_request_otp_error
    }
    class UsedTagNumber: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_used_card_band
        override val content = R.string.evberia_message_used_card_band
    }
    /**
     * Shares its title resource with InvalidTagNumber but uses a different message resource, so
     * the two differ only in body text or by type.
     */
    class UnregisteredTagNumber: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_invalid_card_band_number
        override val content = R.string.evberia_message_unregistered_card_band_number
    }
    class InvalidMerchant: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_invalid_merchant
        override val content = R.string.evberia_message_invalid_merchant_id
    }
    class InvalidQrCode: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_invalid_qr_code
        override val content = R.string.evberia_message_invalid_qr_code
    }
    class InvalidTagNumber: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_invalid_card_band_number
        override val content = R.string.evberia_message_invalid_card_band_number
    }
    /**
     * Its body resource says the payment does not exist, rather than describing a malformed
     * payment.
     */
    class InvalidPayment: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_invalid_payment
        override val content = R.string.evberia_message_payment_does_not_exist
    }
    class InsufficientFunds: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_insufficient_funds
        override val content = R.string.evberia_message_insufficient_funds
    }
    class LocalDbFailedRead: PopupErrorMessage(), IPopupResourceMessage {
        override val title = R.string.evberia_title_db_error
        override val content = R.string.evberia_message_db_read_failed
    }
}
