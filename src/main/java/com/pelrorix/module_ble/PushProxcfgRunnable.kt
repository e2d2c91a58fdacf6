package com.pelrorix.module_ble

import android.util.Log

import com.pelrorix.module_utils.base.BluetoothMsg

import org.greenrobot.eventbus.EventBus

/**
 * Posts the result of the push proxcfg command write back
 */
internal class PushProxcfgRunnable(private val disResult: String) : Runnable {

    override fun run() {
        Log.e("SET_NUM_CALIBRATION", "WriteBack")
        // Passes disResult as is, under the literal action name ACTION_PUSH_PROXCFG.
        EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_PROXCFG", disResult))
    }
}
