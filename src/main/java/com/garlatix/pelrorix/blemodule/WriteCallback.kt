/*
 * Receives BleWriteUtil outcomes: each delivered packet, or a failure.
 */
package com.garlatix.pelrorix.blemodule

interface WriteCallback {
    fun failure()
    fun success(byteArray: ByteArray)
}
