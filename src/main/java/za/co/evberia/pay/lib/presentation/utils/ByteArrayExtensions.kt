package za.co.evberia.pay.lib.presentation.utils

/**
 * Two lower-case hex digits per byte, in order: [0x0A, 0xFF] gives "0aff".
 */
fun ByteArray.toHexString(): String = joinToString("") { String.format("%02x", it) }
