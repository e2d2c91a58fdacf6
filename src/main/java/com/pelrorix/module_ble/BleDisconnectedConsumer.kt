/*
 * Turns any Long emission into an ACTION_BLE_DEVICE_DISCONNECTED post on EventBus and ignores the
 * value itself.
 */
package com.pelrorix.module_ble

import com.pelrorix.module_utils.base.BluetoothMsg

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

/**
 * Posts that the BLE device got disconnected.
 */
internal object BleDisconnectedConsumer : Consumer<Long> {

    override fun accept(aLong: Long?) {
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED))
    }
}
