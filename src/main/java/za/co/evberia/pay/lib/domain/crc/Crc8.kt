package za.co.evberia.pay.lib.domain.crc

object Crc8 {
    /**
     * CRC-8: poly 0x07, init 0x00, no reflection, xorout 0x00; "123456789" gives 0xF4.
     */
    @JvmField
    val Crc8 = AlgoParams(poly = 0x07, init = 0x00, xorOut = 0x00)
}
