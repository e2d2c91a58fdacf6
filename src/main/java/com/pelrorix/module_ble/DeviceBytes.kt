package com.pelrorix.module_ble

/**
 * Hex helpers and the command frames written to the device. A frame has the layout that
 * BluetoothLeService.subPackageOnce/subData read back, and the device answers in the same one:
 *
 *     0      FE          head
 *     1      01          version
 *     2..3   length      of the whole frame, counted from FE, big-endian
 *     4..5   75 31       command id: data pushed to the device (the device sends 27 12)
 *     6..7   00 00       sequence
 *     8..9   0A 00       empty base field
 *     10     12          payload field
 *     11     n           payload length; from 128 bytes on it takes two bytes (low 7 bits | 0x80,
 *                        then the rest), which moves the payload to 13
 *     12..   payload     P[0] device type (02 for infoSet/infoGet, 01 for the P1 forms),
 *                        P[1] command, then the data bytes
 *
 * There is no checksum. A get frame is 14 bytes, a set frame 14 plus the data bytes.
 */
object DeviceBytes {

    private const val TYPE_P1: Byte = 0x01
    private const val TYPE_P2: Byte = 0x02
    private const val CMD_ID_PUSH = 0x7531

    private val HEX = "0123456789ABCDEF".toCharArray()

    /**
     * Upper-case hex, two digits a byte, no separator: {0x01, 0x2C} gives "012C".
     */
    fun byte2hex(b: ByteArray?): String {
        if (b == null) return ""
        val sb = StringBuilder(b.size * 2)
        for (x in b) {
            val v = x.toInt() and 0xff
            sb.append(HEX[v shr 4]).append(HEX[v and 0x0f])
        }
        return sb.toString()
    }

    /**
     * "012C" gives {0x01, 0x2C}. An odd count of digits is read as if led by a 0.
     */
    fun hexStringToByte(hex: String): ByteArray {
        val s = if (hex.length % 2 == 1) "0$hex" else hex
        return ByteArray(s.length / 2) { i -> Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16).toByte() }
    }

    /**
     * The MAC as it stands in the advertisement: its six bytes in the order of the address
     * string, so "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF".
     */
    fun getMac(address: String): String? {
        return address.replace(":", "")
    }

    fun infoSet(cmd: Byte, hexData: String?): ByteArray = frame(TYPE_P2, cmd, hexData)

    fun infoSetP1(cmd: Byte, hexData: String?): ByteArray = frame(TYPE_P1, cmd, hexData)

    fun infoGet(cmd: Byte): ByteArray = frame(TYPE_P2, cmd, null)

    fun infoGetP1(cmd: Byte): ByteArray = frame(TYPE_P1, cmd, null)

    private fun frame(type: Byte, cmd: Byte, hexData: String?): ByteArray {
        val payload = byteArrayOf(type, cmd) + if (hexData.isNullOrEmpty()) ByteArray(0) else hexStringToByte(hexData)
        val n = payload.size
        val length = if (n < 0x80) byteArrayOf(n.toByte()) else byteArrayOf(((n and 0x7F) or 0x80).toByte(), (n shr 7).toByte())
        val body = byteArrayOf(0x0A, 0x00, 0x12) + length + payload
        val total = 8 + body.size
        return byteArrayOf(0xFE.toByte(), 0x01, (total shr 8).toByte(), total.toByte(),
                (CMD_ID_PUSH shr 8).toByte(), CMD_ID_PUSH.toByte(), 0x00, 0x00) + body
    }
}
