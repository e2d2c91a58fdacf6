package com.pelrorix.module_ble

import android.util.Log

import com.pelrorix.module_utils.base.BluetoothMsg

import org.greenrobot.eventbus.EventBus

/**
 * Posts the result of the set-num-calibration command write back
 */
internal class SetNumCalibrationRunnable(private val result: String) : Runnable {

    override fun run() {
        Log.e("SET_NUM_CALIBRATION", "WriteBack")
        // Passes the result string as is, under the literal action name
        // ACTION_SET_NUM_CALIBRATION.
        EventBus.getDefault().post(BluetoothMsg("ACTION_SET_NUM_CALIBRATION", result))
    }
}
