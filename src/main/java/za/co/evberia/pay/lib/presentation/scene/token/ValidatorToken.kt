/*
 * Checks token input and returns a popup message for the problem found, or null when the input
 * passes. Names must be non-empty and unique ignoring case, hex token numbers must end in a
 * matching CRC-8 byte, and daily limits must lie in a fixed range. tagToTokenBytes appends a check
 * byte from the same calculator.
 */
package za.co.evberia.pay.lib.presentation.scene.token

import java.nio.ByteBuffer
import java.util.Locale
import za.co.evberia.pay.lib.R
import za.co.evberia.pay.lib.data.message.IPopupMessage
import za.co.evberia.pay.lib.data.message.PopupErrorMessage
import za.co.evberia.pay.lib.data.message.PopupResourceMessage
import za.co.evberia.pay.lib.domain.crc.Crc8
import za.co.evberia.pay.lib.domain.crc.CrcCalculator
import za.co.evberia.pay.lib.domain.model.Token
import za.co.evberia.pay.lib.presentation.utils.toHexString

object ValidatorToken {
    private const val MIN_DAILY_LIMIT = 100L
    private const val MAX_DAILY_LIMIT = 1000000L

    fun validateTokenName(name: String): IPopupMessage? =
            if (name.isEmpty()) {
                PopupResourceMessage(title = R.string.evberia_title_invalid_card_band_name, content = R.string.evberia_message_invalid_card_band_name)
            } else {
                null
            }

    fun validateDuplicateTokenName(name: String, tokens: List<Token>, id: String?): IPopupMessage? =
            tokens.firstOrNull {
                // Case is folded with Locale.ROOT, so the match does not depend on the device
                // language. The token whose tokenID equals id is skipped, so an edited token does
                // not clash with its own name. Every token must have a name, or !! throws.
                it.name!!.toLowerCase(Locale.ROOT) == name.toLowerCase(Locale.ROOT) && it.tokenID != id
            }?.let {
                PopupResourceMessage(title = R.string.evberia_title_duplicate_card_band_name, content = R.string.evberia_message_duplicate_card_band_name)
            }

    // The last two hex digits are a CRC-8 over the preceding value.
    fun validateTokenHex(hex: String): IPopupMessage? {
        val value = hex.replace(" ", "")
        // Needs exactly 16 hex digits, the first of them 0–7, so that every value parsed here and
        // by the caller fits a Long; any other text is an invalid number.
        return if (!value.matches(Regex("[0-7][0-9A-Fa-f]{15}"))) {
            PopupErrorMessage.InvalidTagNumber()
        } else {
            // The 14 digits before the check byte fit in 7 bytes, so the big-endian 8-byte buffer
            // starts with a zero byte. For 0123456789ABCDEF the CRC runs over 00 01 23 45 67 89 AB
            // CD and is compared with 0xEF.
            val byte = value
                .substring(0, value.length - 2)
                .toLong(16)
                .let { key ->
                    ByteBuffer.allocate(8).let { buffer ->
                        buffer.putLong(key)
                        buffer.array()
                    }
                }
            val crc = crcCalculator.Calc(byte, 0, byte.size)

            if (crc != value.substring(value.length - 2, value.length).toLong(16)) {
                PopupErrorMessage.InvalidTagNumber()
            } else {
                null
            }
        }
    }

    /**
     * This is set when the object is initialised, before any method runs, so declaring it below
     * validateTokenHex is fine.
     */
    private val crcCalculator = CrcCalculator(Crc8.Crc8)

    // Builds an 8-byte token whose last byte is the CRC-8 of the first seven.
    fun tagToTokenBytes(bytes: ByteArray): String {
        val token = ByteArray(8)
        // Input longer than 8 bytes makes copyInto throw, and an eighth input byte is overwritten
        // by the check byte.
        bytes.copyInto(token)
        token[7] = crcCalculator.Calc(bytes, 0, 7).toByte()
        return token.toHexString().toUpperCase()
    }

    fun validateTokenDailyLimit(dailyLimit: Long): IPopupMessage? =
            if (dailyLimit !in MIN_DAILY_LIMIT..MAX_DAILY_LIMIT) {
                PopupResourceMessage(title = R.string.evberia_title_invalid_card_band_daily_limit, content = R.string.evberia_message_invalid_card_band_daily_limit)
            } else {
                null
            }
}
