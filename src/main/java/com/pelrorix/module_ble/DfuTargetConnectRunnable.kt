/*
 * Starts a scan through the shared static bleManager and reacts to the first device named exactly
 * DfuTarg. It stores that device's address, announces it with ACTION_DFU_UPDATE and then tries to
 * stop the scan. The scan callback is an anonymous object, so stopScan(this) stops that same
 * callback.
 */
package com.pelrorix.module_ble

import android.bluetooth.BluetoothDevice
import android.util.Log

import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import com.garlatix.pelrorix.blemodule.callback.BleScanCallback

import org.greenrobot.eventbus.EventBus

/**
 * Scans for the 'DfuTarg' device.
 */
internal class DfuTargetConnectRunnable(private val service: BluetoothLeService) : Runnable {

    /**
     * On scan timeout without a match, ACTION_DFU_CONNECT_FAILED is posted.
     */
    override fun run() {
        Log.e("ACTION_CONNECT_DFU_TRAG", "ACTION_CONNECT_DFU_TRAG")
        // Throws at once if the static bleManager is still null; the value 10000 goes to the base
        // scan callback.
        BluetoothLeService.bleManager!!.startLeScan(object : BleScanCallback(10000) {
            override fun onLeScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
                // Unnamed advertisers are ignored, so they can never match.
                if (device.name == null) {
                    return
                }
                Log.e("DfuTarg", device.name)
                // The name must match exactly. DFU_ADDRESS is saved before ACTION_DFU_UPDATE is
                // posted, so handlers can read it.
                if (device.name == "DfuTarg") {
                    SPUtil.put(service.mContext, "DFU_ADDRESS", device.address)
                    EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_DFU_UPDATE))

                    try {
                        // A failing stopScan is only logged, and the stored address and posted
                        // update stay in place.
                        bleManager.stopScan(this)
                    } catch (e: Exception) {
                        Log.e(BluetoothLeService.TAG, e.message)
                    }

                }

            }

            override fun onScanTimeout() {
                // This is the only failure signal, and it does not reset DFU_ADDRESS from an
                // earlier run.
                EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_DFU_CONNECT_FAILED))
            }
        })
    }
}
