/*
 * Reformats date strings and parses typed amounts into cents, which the fee helper scales and
 * rounds up.
 */
package za.co.evberia.pay.lib.domain.extensions

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import kotlin.math.roundToLong

fun String.formatDate(
    from: String = "yyyy-MM-dd'T'HH:mm:ss.SSS",
    to: String = "yyyy-MM-dd HH:mm"
): String {
    val fromFormat = SimpleDateFormat(from, Locale.getDefault())
    fromFormat.timeZone = TimeZone.getTimeZone("UTC")
    val theDate = fromFormat.parse(this)
    // The date is parsed as UTC and then rendered in GMT+2, so a 10:00 input prints as 12:00.
    fromFormat.timeZone = TimeZone.getTimeZone("GMT+2")
    fromFormat.applyPattern(to)
    return fromFormat.format(theDate!!)
}

/**
 * Exactly two decimals are required, so "12.5" matches neither regex and throws.
 */
val decimalRegex = Regex("^\\d+(\\.\\d{2})")
val integerRegex = Regex("^\\d+")

fun String.toAmountLong(currency: String = "R"): Long {
    val amountString = replace(",", "")
        .replace(currency, "")
        .trim()
    if (amountString.matches(decimalRegex)
        || amountString.matches(integerRegex)
    ) {
        // Rounding keeps 19.99 at 1999 cents despite floating-point error.
        return amountString.toDouble().times(100.0).roundToLong()
    }
    throw InvalidAmountString()
}

/**
 * Given an amount string, converts it to cents, applies fee and then rounds up returning new amount in cents.
 */
fun String.calculateFee(fee: Double): Long {
    return ceil(this.toAmountLong().toDouble() * fee).toLong()
}
