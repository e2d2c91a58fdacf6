/*
 * GATT callback for connecting to a device taken from a bind-scan BleResult. It forwards
 * notifications to service.getBleMsg. It reports connection success only through a shared boolean
 * box. On service discovery it stores the gatt and the result's device, stops the bind scan and
 * enables notifications two seconds later.
 */
package com.pelrorix.module_ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.util.Log

import com.pelrorix.module_utils.base.BleResult
import com.garlatix.pelrorix.blemodule.callback.BleGattCallback
import com.garlatix.pelrorix.blemodule.exception.BleException

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

/**
 * Ref.BooleanRef is the box Kotlin uses for a captured var Boolean, so the caller sees the true
 * set in onConnectSuccess.
 */
class ScanAndConnectDfuCallback(private val service: BluetoothLeService, private val scanAndConnectDfuSuccess: Ref.BooleanRef, private val result: BleResult) : BleGattCallback() {
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        Log.i("connectDfu", "onCharacteristicChanged: " + DeviceBytes.byte2hex(characteristic.value))
        service.getBleMsg(characteristic)
        super.onCharacteristicChanged(gatt, characteristic)
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        Log.i("connectDfu", "onCharacteristicWrite: " + DeviceBytes.byte2hex(characteristic!!.value))
        super.onCharacteristicWrite(gatt, characteristic, status)
    }

    override fun onConnectFailure(exception: BleException) {
        // Failure is only logged, so the flag keeps whatever value the caller gave it.
        Log.i(BluetoothLeService.TAG," Services Discovered FAILURE !")
    }

    override fun onConnectSuccess(gatt: BluetoothGatt, status: Int) {
        scanAndConnectDfuSuccess.element = true
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        if (newState == BluetoothProfile.STATE_DISCONNECTED){
            // The gatt is closed on disconnect, so after that it cannot be reused.
            gatt!!.close()
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        Log.i("connectDfu"," onServicesDiscovered !")
        BluetoothLeService.mBluetoothGatt = gatt
        // The device comes from the scan result, not from gatt.device.
        BluetoothLeService.mBluetoothDevice = result.result
            // Stopping service.bindscan ends further BleResult posts from BindScanCallback once
            // the link is up.
            BluetoothLeService.bleManager!!.stopScan(service.bindscan)
            BluetoothLeService.bleManager!!.bluetoothGatt = gatt
            // Notifications are enabled only after the 2-second timer fires.
            Observable.timer(2, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe {
                service.enableNotificationOfCharacteristic(true)
            }
    }

}
