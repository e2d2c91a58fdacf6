/*
 * Abstract pair of hooks: writeFailure receives a BleException, onSuccess receives the
 * characteristic.
 */
package com.garlatix.pelrorix.blemodule.callback

import android.bluetooth.BluetoothGattCharacteristic

import com.garlatix.pelrorix.blemodule.exception.BleException

abstract class BleCharactCallback {

    abstract fun writeFailure(exception: BleException)

    abstract fun onSuccess(characteristic: BluetoothGattCharacteristic)
}
