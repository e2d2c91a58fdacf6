/*
 * Routes connection state reports to two hooks: a successful connect starts service discovery and
 * calls onConnectSuccess; a failed status or a disconnect calls onConnectFailure.
 */
package com.garlatix.pelrorix.blemodule.callback

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile

import com.garlatix.pelrorix.blemodule.exception.BleException

/**
 * A GATT callback that discovers services as soon as the link is up. Subclasses that override
 * onConnectionStateChange call super.
 */
abstract class BleGattCallback : BluetoothGattCallback() {

    abstract fun onConnectSuccess(gatt: BluetoothGatt, status: Int)

    abstract fun onConnectFailure(exception: BleException)

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery only starts here, so onConnectSuccess runs before any services are known.
            gatt!!.discoverServices()
            onConnectSuccess(gatt, status)
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            onConnectFailure(BleException("status $status, newState $newState"))
        }
    }
}
