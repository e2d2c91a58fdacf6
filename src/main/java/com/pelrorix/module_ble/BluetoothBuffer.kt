package com.pelrorix.module_ble

/**
 * A byte queue: notifications are appended at the back and whole frames are cut from the front.
 * Appends come from the GATT thread and clears from the main thread, so every access locks.
 */
class BluetoothBuffer {

    private var bytes = ByteArray(0)

    /**
     * A copy of what is buffered.
     */
    val buffer: ByteArray
        @Synchronized get() = bytes.copyOf()

    val bufferSize: Int
        @Synchronized get() = bytes.size

    @Synchronized
    fun appendBuffer(value: ByteArray) {
        bytes += value
    }

    /**
     * The first n bytes, or fewer if fewer are buffered.
     */
    @Synchronized
    fun getFrontBuffer(n: Int): ByteArray {
        return bytes.copyOf(Math.min(Math.max(n, 0), bytes.size))
    }

    @Synchronized
    fun releaseFrontBuffer(n: Int) {
        bytes = bytes.copyOfRange(Math.min(Math.max(n, 0), bytes.size), bytes.size)
    }

    @Synchronized
    fun clearBuffer() {
        bytes = ByteArray(0)
    }
}
