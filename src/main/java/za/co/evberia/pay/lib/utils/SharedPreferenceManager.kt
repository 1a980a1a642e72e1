/*
 * Persists SDK session values such as tokens, environment, phone number, wallet id and one-time UI
 * flags in a private preferences file, one key per property, read fresh on every get.
 */
package za.co.evberia.pay.lib.utils

import android.content.Context

internal class SharedPreferenceManager constructor(context: Context) {

    companion object {
        private const val NAME = "PAY_SDK"
        private const val ACCESS_TOKEN = "ACCESS_TOKEN"
        private const val ENVIRONMENT = "ENVIRONMENT"
        private const val WALLET_ID = "WALLET_ID"
        private const val D6_TOKEN = "D6_TOKEN"
        private const val CELLPHONE_NUMBER = "CELLPHONE_NUMBER"
        private const val SHOWN_WELCOME = "SHOW_WELCOME"
        private const val PAYMENT_AUTHORIZED_HINT = "PAYMENT_AUTHORIZED_HINT"
    }

    /**
     * All properties share this single file, so clear() wipes every one of them at once.
     */
    private val settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * Reads return null until set; apply() updates the in-memory values at once and writes to disk
     * in the background, so a read right after a set sees the new value.
     */
    var accessToken: String?
        get() = settings.getString(ACCESS_TOKEN, null)
        set(value) = settings.edit().putString(ACCESS_TOKEN, value).apply()

    var environment: String?
        get() = settings.getString(ENVIRONMENT, null)
        set(value) = settings.edit().putString(ENVIRONMENT, value).apply()

    var d6Token: String?
        get() = settings.getString(D6_TOKEN, null)
        set(value) = settings.edit().putString(D6_TOKEN, value).apply()

    var cellphoneNumber: String?
        get() = settings.getString(CELLPHONE_NUMBER, null)
        set(value) = settings.edit().putString(CELLPHONE_NUMBER, value).apply()

    var paymentAuthorizedHint: Boolean
        get() = settings.getBoolean(PAYMENT_AUTHORIZED_HINT, false)
        set(value) = settings.edit().putBoolean(PAYMENT_AUTHORIZED_HINT, value).apply()

    var shownWelcome: Boolean
        get() = settings.getBoolean(SHOWN_WELCOME, false)
        set(value) = settings.edit().putBoolean(SHOWN_WELCOME, value).apply()

    var walletId: String?
        get() = settings.getString(WALLET_ID, null)
        set(value) = settings.edit().putString(WALLET_ID, value).apply()

    /**
     * After clearing, string properties read null and both flags read false.
     */
    fun clear() {
        settings.edit().clear().apply()
    }
}
