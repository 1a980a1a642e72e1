/*
 * Maps an environment name to the pay and identity hosts held in Android string resources. Each
 * constant overrides both host getters with its own resource pair, so the caller must supply a
 * Context to resolve a host. fromValue turns a stored name back into a constant.
 */
package za.co.evberia.pay.sdk

import android.content.Context

enum class EvberiaSdkEnvironment(val value: String) {

    DEV("development") {
        override fun getPayHost(context: Context): String {
            return context.getString(za.co.evberia.pay.lib.R.string.evberia_sdk_dev)
        }
        override fun getIdentityHost(context: Context): String {
            return context.getString(za.co.evberia.pay.lib.R.string.evberia_account_dev)
        }
    },

    TEST("test") {
        override fun getPayHost(context: Context): String {
            return context.getString(za.co.evberia.pay.lib.R.string.evberia_sdk_test)
        }
        override fun getIdentityHost(context: Context): String {
            return context.getString(za.co.evberia.pay.lib.R.string.evberia_account_test)
        }
    },

    PROD("production") {
        override fun getPayHost(context: Context): String {
            return context.getString(za.co.evberia.pay.lib.R.string.evberia_sdk_live)
        }
        override fun getIdentityHost(context: Context): String {
            return context.getString(za.co.evberia.pay.lib.R.string.evberia_account_live)
        }
    };

    /**
     * Each call reads the resource through the given Context, and nothing is cached here.
     */
    abstract fun getPayHost(context: Context): String
    abstract fun getIdentityHost(context: Context): String

    companion object {
        @JvmStatic
        fun fromValue(value: String?): EvberiaSdkEnvironment {
            // The match is exact and case-sensitive, so null, "production", "Development" or any
            // unknown name all fall through to PROD.
            return when (value) {
                DEV.value -> DEV
                TEST.value -> TEST
                else -> PROD
            }
        }
    }

}
