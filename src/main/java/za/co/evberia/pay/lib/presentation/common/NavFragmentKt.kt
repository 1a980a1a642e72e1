@file:JvmName("NavFragmentKt")

package za.co.evberia.pay.lib.presentation.common

/**
 * Tag shared by the lifecycle log calls in NavFragment.
 */
const val LOG_TAG = "Evberia"
