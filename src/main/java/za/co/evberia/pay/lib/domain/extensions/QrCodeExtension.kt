package za.co.evberia.pay.lib.domain.extensions

import android.net.Uri
import java.nio.ByteBuffer
import java.util.Locale
import za.co.evberia.pay.lib.domain.crc.Crc8
import za.co.evberia.pay.lib.domain.crc.CrcCalculator
import za.co.evberia.pay.lib.domain.model.QrCode

const val DEFAULT_QR_REFERENCE = "QR Payment"

private const val TOKEN_SIZE = 14

private val crcCalculator = CrcCalculator(Crc8.Crc8)

/**
 * `M;destination;reference;amount`
 * `M;destination;reference`
 * `P;paymentId`
 * a URL carrying a `paymentid` query parameter
 */
fun String.parseQrPayment(): QrCode? {
    // Any string containing "http" is handled only as a URL. A missing paymentid gives null,
    // without trying the ";" forms.
    if (contains("http")) {
        // URL with a `paymentid` query parameter
        val paymentId = Uri.parse(this).getQueryParameter("paymentid") ?: ""
        if (paymentId.isEmpty()) return null
        return QrCode.CreatedPayment(paymentId)
    }
    val args = split(";")
    val size = args.count()
    if (size < 2) return null     // Invalid
    val mode = args[0]
    if (mode.length != 1) return null    // Invalid mode
    if (args[1].isEmpty()) return null // Invalid destination
    when (mode.lowercase(Locale.getDefault())) {
        "m" -> {
            if (size < 2) return null    // Invalid paramters for a merchant
            // An empty third field stays empty; only a missing one gets the default.
            val reference = if (size > 2) args[2] else DEFAULT_QR_REFERENCE
            // Fields after the fourth are ignored. A bad amount returns null rather than falling
            // back to CustomPayment.
            if (size > 3) {
                try {
                    return QrCode.PresetPayment(
                        merchantId = args[1],
                        reference = reference,
                        // Amount is in cents
                        amount = args[3].toLong()
                    )
                } catch (e: NumberFormatException) {
                    // Failed to parse amount
                    return null
                }
            }
            // Merchant wants user to fill in amount
            return QrCode.CustomPayment(
                merchantId = args[1],
                reference = reference
            )
        }
        "p" -> {
            // `P;paymentId`
            return QrCode.CreatedPayment(args[1])
        }
        else -> return null // Invalid mode
    }
}

/**
 * `C;token` or a bare `token`, where the token is a hex string of [TOKEN_SIZE] digits.
 * A CRC8 checksum in hex is appended to the returned token.
 */
fun String.parseQrToken(): QrCode? {
    val tokenRegex = Regex("^[0-9a-fA-F]{${TOKEN_SIZE}}$")
    val args = split(";")
    // A string without ";" is cut to its first TOKEN_SIZE characters, and any extra characters are
    // dropped.
    val token = if(args.size < 2 && args[0].length >= TOKEN_SIZE)
        args[0].substring(0, TOKEN_SIZE)
    else if (args[0].lowercase(Locale.getDefault()) == "c"){
        if(args.size < 2 || args[1].length < TOKEN_SIZE) return null
        args[1].substring(0, TOKEN_SIZE)
    }
    else return null
    if (!token.matches(tokenRegex)) return null
    // 14 hex digits are 56 bits, so the value is never negative and the first of the 8 buffer
    // bytes is always zero.
    val longToken: Long = token.toLong(16)
    val buffer: ByteBuffer = ByteBuffer.allocate(8).apply { putLong(longToken) }
    // Padded to at least two hex digits, e.g. 0xa becomes "0a".
    val crc = crcCalculator.Calc(buffer.array(), 0, buffer.array().size).toString(16).padStart(2 ,'0')
    return QrCode.TokenHex(token+ crc)
}

/**
 * Tries to parse a scanned QR into a [QrCode], first as a token and then as a payment.
 */
fun String.parseEvberiaQr(): QrCode? {
    // Token parsing runs first, so a string without ";" whose first 14 characters are hex is
    // always read as a token.
    return parseQrToken() ?: parseQrPayment()
}
