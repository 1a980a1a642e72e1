/*
 * Maps an environment name to one of three deployments, each of which gives its own pay host and
 * identity host from Android string resources. Callers pick a constant with fromValue, then ask it
 * for hosts by passing a Context.
 */
package za.co.evberia.pay.lib.presentation.common

import android.content.Context

import za.co.evberia.pay.lib.R

/**
 * value is the exact string that fromValue compares against, and the match is case-sensitive, so
 * "Development" resolves to PROD.
 */
enum class EvberiaEnvironment(
    val value: String
) {
    DEV("development") {
        override fun getPayHost(context: Context): String {
            return context.getString(R.string.evberia_sdk_dev)
        }

        override fun getIdentityHost(context: Context): String {
            return context.getString(R.string.evberia_account_dev)
        }
    },
    TEST("test") {
        override fun getPayHost(context: Context): String {
            return context.getString(R.string.evberia_sdk_test)
        }

        override fun getIdentityHost(context: Context): String {
            return context.getString(R.string.evberia_account_test)
        }
    },
    PROD("production") {
        override fun getPayHost(context: Context): String {
            return context.getString(R.string.evberia_sdk_live)
        }

        override fun getIdentityHost(context: Context): String {
            return context.getString(R.string.evberia_account_live)
        }
    };

    /**
     * Hosts are looked up through the given Context on every call; nothing is cached in the enum.
     */
    abstract fun getPayHost(context: Context): String
    abstract fun getIdentityHost(context: Context): String

    companion object {
        // Unknown or missing values fall back to production
        @JvmStatic
        fun fromValue(value: String?): EvberiaEnvironment {
            return if (value == DEV.value) {
                DEV
            } else if (value == TEST.value) {
                TEST
            } else {
                PROD
            }
        }
    }
}
