/*
 * Formats amounts with the US currency pattern and swaps the dollar sign for the given symbol;
 * Long receivers are read as cents.
 */
package za.co.evberia.pay.lib.domain.extensions

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ceil

fun Double.toCurrencyString(currency: String = "R", showCents: Boolean = true): String {
    val currencyString = NumberFormat
        .getCurrencyInstance(Locale("en", "US")).format(this)
        .replace("$", currency)
    if (showCents)
        return currencyString
    // Dropping the last three characters removes the point and the two cent digits, so 1234.5
    // formats as R1,234.50 and becomes R1,234.
    return currencyString.substring(0, currencyString.length - 3)
}

fun Long.toCurrencyString(currency: String = "R", showCents: Boolean = true): String {
    val currencyString = NumberFormat
        .getCurrencyInstance(Locale("en", "US")).format(this/100.0)
        .replace("$", currency)
    if (showCents)
        return currencyString
    return currencyString.substring(0, currencyString.length - 3)
}

/**
 * Given amount in cents, applies fee and then rounds up returning new amount in cents.
 */
fun Long.calculateFee(fee: Double): Long {
    return ceil(this.toDouble() * fee).toLong()
}
