/*
 * Sends a byte array to the connected device as a queue of packets of at most 20 bytes, one at a
 * time, and blocks the calling thread until the queue empties. Each packet goes through the
 * BleConnector of the given BleManager. isWrite keeps only one packet in flight and is cleared by
 * the write result. A packet leaves the queue only once the characteristic's value equals it, so
 * mismatches and failures are retried on the next 500 ms tick. Results fan out through
 * writeCallback to every WriteCallback registered so far.
 */
package com.garlatix.pelrorix.blemodule

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log

import com.garlatix.pelrorix.blemodule.callback.BleCharactCallback
import com.garlatix.pelrorix.blemodule.exception.BleException

import java.util.Arrays
import java.util.concurrent.LinkedBlockingQueue

class BleWriteUtil {

    private val writeDataQueue = LinkedBlockingQueue<ByteArray>()
    /**
     * Callbacks from every call accumulate here and are removed only by shutdown, so an earlier
     * caller also hears about later writes.
     */
    private val callbackList = LinkedHashSet<WriteCallback>()
    private val TAG = "BleWriteUtil"


    private val writeCallback = object : WriteCallback {
        override fun failure() {
            callbackList.forEach {
                it.failure()
            }
        }

        override fun success(byteArray: ByteArray) {
            callbackList.forEach {
                it.success(byteArray)
            }
        }

    }

    private var isWrite = false


    @Synchronized
    fun writeDataToCharacteristic(value: ByteArray?, bleManager: BleManager, newWriteCallback: WriteCallback) {
        isWrite = false

        // A null value reports failure only to callbacks already registered; the new callback is
        // not added and does not hear it.
        if (value == null){
            writeCallback.failure() // 存入队列为空引起的异常报错
            return
        }
        callbackList.add(newWriteCallback)

        // Split into packets of 20 bytes. For example, 45 bytes become 20 + 20 + 5.
        if (value.size > 20) {
            for (at in 0 until value.size step 20) {
                writeDataQueue.offer(Arrays.copyOfRange(value, at, Math.min(at + 20, value.size)))
            }
        } else {
            writeDataQueue.offer(value)
        }

        // Counts 500 ms ticks since the last successful write; onSuccess resets it to 0.
        val time = intArrayOf(0)

        while (!writeDataQueue.isEmpty()) {
            try {
                Thread.sleep(500)
                time[0]++
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            // Ten ticks, about 5 seconds, without a successful write, whether the link is down or
            // writes keep failing, reports failure and empties the queue, which ends the loop.
            if (time[0] == 10) {
                writeCallback?.failure()
                writeDataQueue?.clear()
                isWrite = false
            }

            if (bleManager.IsBleConnect()) {
                try {
                    if (!isWrite) {

                        isWrite = true

                        val peek = writeDataQueue.peek()

                        if (peek == null) {
                            writeDataQueue.poll()
                            isWrite = false
                            return
                        }

                        bleManager.getBleConnector()
                            .writeCharacteristic(peek, object : BleCharactCallback() {
                                override fun writeFailure(exception: BleException) {
                                    Log.w(TAG, exception.description)
                                    isWrite = false
                                }
                                override fun onSuccess(characteristic: BluetoothGattCharacteristic) {
                                    // Only an acknowledgement whose value equals the queue head
                                    // removes that head; otherwise the same packet is written
                                    // again on the next tick.
                                    if (Arrays.equals(writeDataQueue.peek(), characteristic.value)) {
                                        writeCallback.success(writeDataQueue.peek())
                                        writeDataQueue?.poll()
                                    }

                                    time[0] = 0
                                    isWrite = false
                                }
                            })
                    }
                } catch (e: Exception) {
                    // Any exception from the connector stops the whole transfer: callbacks hear
                    // failure, then shutdown clears the queue and every registered callback.
                    writeCallback?.failure()
                    shutdown()
                    break
                }
            }
        }
    }

    fun shutdown() {
        isWrite = false
        writeDataQueue.clear()
        callbackList.clear()
    }

    fun removeCallback() {
    }

    /** BLE中的特征值参数 */
    companion object {

        private val serviceid = "0000fee7-0000-1000-8000-00805f9b34fb"
        private val charaid = "0000fec8-0000-1000-8000-00805f9b34fb"
        private val notifyid = "00002902-0000-1000-8000-00805f9b34fb"
        private val get_write_charaid = "0000fec7-0000-1000-8000-00805f9b34fb"

    }
}
