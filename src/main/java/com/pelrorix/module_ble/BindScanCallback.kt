/*
 * Filters scan results while binding and posts each accepted device as a BleResult on EventBus,
 * with status fields decoded from its advertisement bytes. onLeScan accepts a device only when
 * service.isClick is false, the signal passes the RSSI limit and bleManager accepts the name. It
 * then finds the device's MAC inside the hex dump of the scan record. onScanTimeout posts
 * ACTION_CLEAR_LIST at once and starts a new scan two seconds later unless a link is up by then.
 */
package com.pelrorix.module_ble

import android.bluetooth.BluetoothDevice
import android.util.Log

import com.pelrorix.module_utils.base.BleResult
import com.pelrorix.module_utils.base.BluetoothMsg
import com.garlatix.pelrorix.blemodule.callback.BleScanCallback

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

/**
 * 绑定时BLE扫描的回调
 */
class BindScanCallback(private val service: BluetoothLeService, l: Long) : BleScanCallback(l) {

    override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        if (device.name != null && device.name != null) {
            Log.e(BluetoothLeService.TAG, device.name)
            if(!service.isClick){
                // Compares the magnitude, so -75 dBm is kept and -95 dBm is dropped.
                if (Math.abs(rssi) <= 90) {
                    if (bleManager.checkDeviceName(device.name)) {
                        // byte2hex gives two characters per byte, so the MAC's character index
                        // halved is its byte offset. A MAC at character 20 means byte 10, so the
                        // status byte is 9. A missing MAC gives -1 / 2 - 1 = -1, which the check
                        // below rejects.
                        val value = DeviceBytes.byte2hex(scanRecord)
                        // status byte sits right before the MAC inside the advertisement record
                        val statusIndex = value.toUpperCase().indexOf(DeviceBytes.getMac(device.address)!!.toUpperCase()) / 2 - 1
                        // Greater than 0 also keeps statusIndex - 1 a valid index.
                        if (statusIndex > 0) {
                            // Devices whose status byte lacks bit 0x04 are skipped and never
                            // posted.
                            if (scanRecord[statusIndex].toInt() and 0x04 == 4) {
                                // and and shr have equal precedence and run left to right, so this
                                // is the high nibble: 0x36 gives 3.
                                val version = scanRecord[statusIndex].toInt() and 0xff shr 4
                                Log.e("version", "${scanRecord[statusIndex]}----$version")
                                // Keeps only bits 0x08 and 0x02, so 0x3E gives 0x0A.
                                val connected = (scanRecord[statusIndex].toInt() and 0x0a).toByte()
                                // The byte is sign-extended before the shift, so 0x40 gives 1 but
                                // 0xC0 gives -1.
                                var binded = scanRecord[statusIndex - 1].toInt() shr 6
                                EventBus.getDefault().post(BleResult(device, BluetoothLeService.ACTION_DEVICE_LIST, System.currentTimeMillis(), version, connected, binded))

                            }
                        }
                    }
                }
            }
        }

    }


    override fun onScanTimeout() {
        // Ticks arrive two seconds after this call, so the connection state is checked at that
        // later time.
        Observable.timer(2000, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe {
            if (!BluetoothLeService.IsBleConnect()) {
                service.scanDevice()
            }
        }
        EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_CLEAR_LIST))
    }


}
