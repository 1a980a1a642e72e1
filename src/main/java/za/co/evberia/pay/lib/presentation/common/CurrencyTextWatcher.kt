/*
 * Reformats an EditText as a currency amount on each edit. It keeps only the digits, treats the
 * last two as cents and writes back the formatted value, then calls afterUpdate for subclasses.
 */
package za.co.evberia.pay.lib.presentation.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

open class CurrencyTextWatcher(
    private val et: EditText,
    pattern: String = "#,##0.00"
) : TextWatcher {

    private val locale = Locale("en", "UK")
    private val df: DecimalFormat = NumberFormat.getNumberInstance(locale) as DecimalFormat

    init {
        df.applyPattern(pattern)
    }

    override fun afterTextChanged(s: Editable) {
        // The listener is detached while setText runs so the change does not fire afterTextChanged
        // again; it is attached again afterwards.
        et.removeTextChangedListener(this)

        var digits: String = s.toString().replace("[^0-9]".toRegex(), "")

        if (digits.isEmpty()) digits = "0"

        // Pads to at least three digits so there is always a whole part: "5" becomes "005" and
        // then "0.05", while "12345" becomes "123.45".
        while (digits.length < 3) {
            digits = "0$digits"
        }

        val decimalText = "${digits.substring(0, digits.length - 2)}.${digits.substring(
            digits.length - 2,
            digits.length
        )}"

        et.setText(df.format(decimalText.toDouble()))

        et.addTextChangedListener(this)
        afterUpdate(et.editableText)
    }

    open fun afterUpdate(s: Editable) {}

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
}
