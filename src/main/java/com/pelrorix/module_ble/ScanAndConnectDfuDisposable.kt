/*
 * Timeout check for a DFU scan-and-connect: when the timer fires and the shared flag is still
 * false, it drops any open GATT link and posts a DFU connect failure.
 */
package com.pelrorix.module_ble

import android.util.Log

import com.pelrorix.module_utils.base.BluetoothMsg

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus

class ScanAndConnectDfuDisposable(private val scanAndConnectDfuSuccess: Ref.BooleanRef) : Consumer<Long> {

    override fun accept(t: Long?) {
        // The flag is a shared reference, so setting it true elsewhere before the tick stops the
        // failure.
        if (!scanAndConnectDfuSuccess.element) {
            Log.i(BluetoothLeService.TAG, " onServicesDiscovered !")
            if (BluetoothLeService.bleManager!!.bluetoothGatt != null) {
                BluetoothLeService.bleManager!!.bluetoothGatt!!.disconnect()
            }
            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_DFU_CONNECT_FAILED))
        }
    }
}
