package com.pelrorix.module_ble

import com.pelrorix.module_utils.base.BluetoothMsg

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

/**
 * Runs 2 s after Bluetooth comes back on with a bound address saved: starts the reconnect.
 */
class OnReceiveTimerConsumer : Consumer<Long> {
    override fun accept(t: Long?) {
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_SCAN_AND_CONNECT_BLE_DEVICE))
    }
}
