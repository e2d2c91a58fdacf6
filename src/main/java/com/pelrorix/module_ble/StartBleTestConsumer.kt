/*
 * Timer consumer whose only effect is one EventBus post, made when a device is known but not
 * connected.
 */
package com.pelrorix.module_ble

import com.pelrorix.module_utils.base.BluetoothMsg

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

object StartBleTestConsumer : Consumer<Long> {
    override fun accept(t: Long?) {
        //已扫描到ble设备但未连接时，通知上层UI
        if (BluetoothLeService.mBluetoothDevice != null) {
            // With no scanned device, nothing is posted, even though no link exists.
            if (!BluetoothLeService.IsBleConnect())
                EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED))
        }
    }
}
