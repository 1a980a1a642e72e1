/*
 * Formats money as currency text, rounds fees up and strips whitespace.
 */
package za.co.evberia.pay.lib.utils

import java.text.NumberFormat
import java.util.Locale
import kotlin.math.ceil

const val EVBERIA_TAG = "EVBERIA"

fun Double.toCurrencyString(currency: String = "R", showCents: Boolean = true): String {
    val moneyString = NumberFormat.getCurrencyInstance(Locale("en", "US")).format(this).replace("$", currency)
    // Dropping the last three characters removes the cents, so R1,234.50 becomes R1,234.
    return if (showCents) moneyString else moneyString.substring(0, moneyString.length - 3)
}

/**
 * Treats the Long as cents: 12345 becomes 123.45 and formats as R123.45.
 */
fun Long.toCurrencyString(currency: String = "R", showCents: Boolean = true) = (this.toDouble() / 100).toCurrencyString(currency, showCents)

/**
 * Rounds up, so 1050 with fee 0.025 gives 26.25 and then 27.
 */
fun Long.calculateFee(fee: Double): Long = ceil(this * fee).toLong()

fun String.collapse() = this.replace("\\s".toRegex(), "")
