package za.co.evberia.pay.lib.domain.crc

/**
 * Table-driven 8-bit CRC, MSB first.
 */
class CrcCalculator(private val parameters: AlgoParams) {

    private val table = IntArray(256) { index ->
        var r = index
        for (bit in 0 until 8) {
            r = if (r and 0x80 != 0) (r shl 1) xor parameters.poly else r shl 1
        }
        r and 0xFF
    }

    /**
     * CRC of data[offset until offset + length], from 0x00 to 0xFF.
     */
    fun Calc(data: ByteArray, offset: Int, length: Int): Long {
        var crc = parameters.init and 0xFF
        for (i in offset until offset + length) {
            crc = table[(crc xor data[i].toInt()) and 0xFF]
        }
        return ((crc xor parameters.xorOut) and 0xFF).toLong()
    }
}
