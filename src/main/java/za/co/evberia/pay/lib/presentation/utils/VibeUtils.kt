/*
 * Vibrates the device once for the given milliseconds, default 500. It uses a one-shot
 * VibrationEffect on API 26 and later, and the deprecated duration-only call on older versions.
 */
package za.co.evberia.pay.lib.presentation.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibeUtils {
    fun vibrate(context: Context, duration: Long = 500) = (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrate(duration)
        }
    }
}
