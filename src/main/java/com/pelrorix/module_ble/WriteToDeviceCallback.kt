/*
 * Turns a write result into an EventBus message, reporting a failed write with the same message as
 * a lost connection.
 */
package com.pelrorix.module_ble

import com.pelrorix.module_utils.base.BluetoothMsg
import com.garlatix.pelrorix.blemodule.WriteCallback

import org.greenrobot.eventbus.EventBus

class WriteToDeviceCallback : WriteCallback {
    override fun success(byteArray: ByteArray) {
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_WRITE_SUCCESS))
    }

    override fun failure() {
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED))
    }

}
