package za.co.evberia.pay.lib.domain.crc

/**
 * Parameters of an 8-bit, non-reflected CRC: polynomial, initial value and final XOR value.
 */
class AlgoParams(
    val poly: Int,
    val init: Int,
    val xorOut: Int
)
