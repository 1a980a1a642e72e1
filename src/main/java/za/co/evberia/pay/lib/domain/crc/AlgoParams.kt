package za.co.evberia.pay.lib.domain.crc

/**
 * Parameters of an 8-bit, non-reflected CRC: polynomial, initial value, final XOR value and the
 * catalogue check value (the CRC of "123456789").
 */
class AlgoParams(
    val name: String,
    val poly: Int,
    val init: Int,
    val xorOut: Int,
    val check: Int
)
