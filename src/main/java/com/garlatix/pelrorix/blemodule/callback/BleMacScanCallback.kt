package com.garlatix.pelrorix.blemodule.callback

import android.bluetooth.BluetoothDevice

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Scans for one device, given by its MAC address (or its name). onDeviceFound is called for a
 * match while hasFound is false, and hasFound is then set; the subclass clears it to be told again.
 */
abstract class BleMacScanCallback(private val nameOrMac: String, timeout: Long) : BleScanCallback(timeout) {

    val hasFound = AtomicBoolean(false)

    override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        if (nameOrMac.equals(device.address, ignoreCase = true) || nameOrMac == device.name) {
            if (hasFound.compareAndSet(false, true)) {
                onDeviceFound(device, rssi, scanRecord)
            }
        }
    }

    abstract fun onDeviceFound(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray)
}
