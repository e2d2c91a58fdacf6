/*
 * Write callback that, after a successful write, schedules a disconnect request at two seconds and
 * a DFU-target connect at four, so the connect comes two seconds after the disconnect.
 */
package com.pelrorix.module_ble

import com.pelrorix.module_utils.base.BluetoothMsg
import com.garlatix.pelrorix.blemodule.WriteCallback

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class WriteNewDfuCallback : WriteCallback {
    override fun success(byteArray: ByteArray) {
        Observable.timer(2, TimeUnit.SECONDS).subscribe {
            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_TO_DISCONNECT_BLE_DEVICE))
        }
        Observable.timer(4, TimeUnit.SECONDS).subscribe {

            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_CONNECT_DFU_TARGET))
        }
    }

    /**
     * Failure only asks for the disconnect; no DFU connect is scheduled.
     */
    override fun failure() {
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_TO_DISCONNECT_BLE_DEVICE))
    }

}
