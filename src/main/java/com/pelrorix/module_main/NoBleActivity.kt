/*
 * Shown while Bluetooth is off: it runs a ripple animation and listens for adapter state
 * broadcasts. Once the adapter shared through BluetoothLeService reports STATE_ON, it opens
 * SwitchEquipmentActivity and finishes. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired. Exiting the whole app needs two back presses
 * within two seconds.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.WaterRipple
import com.pelrorix.module_utils.base.ActivityCollector

import java.util.Timer
import kotlin.concurrent.timerTask

//没有连接设备的activity
class NoBleActivity : BaseActivity() {

    /**
     * Set to true by the first back press and cleared by a timer 2000 ms later. A press while it
     * is true exits.
     */
    private var isExit: Boolean? = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_ble)
        val water: WaterRipple = findViewById(R.id.no_ble_water_ripple)
        water.startRippleAnimation()
        registerReceiver(bleServiceReceiver, makeGattUpdateIntentFilter())


    }

    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return intentFilter
    }

    private val bleServiceReceiver= object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // Reads the state from BluetoothLeService.mBluetoothAdapter rather than from the
                // broadcast extras. Every other state, such as turning off, is ignored.
                BluetoothAdapter.ACTION_STATE_CHANGED -> if (BluetoothLeService.mBluetoothAdapter!!.state == BluetoothAdapter.STATE_ON) {
                    intent2Activity(SwitchEquipmentActivity::class.java)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        unregisterReceiver(bleServiceReceiver)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        // Every key, back included, returns false without calling super.onKeyDown.
        return false
    }

    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            // The timer runs on its own thread. Example: a press at 0 s shows the toast, and a
            // press at 1.5 s exits. A press at 2.5 s instead shows the toast again.
            Timer().schedule(timerTask {
                isExit = false
            }, 2000)
        } else {
            // Closes the GATT link first, then finishes every collected activity and ends the
            // process with System.exit(0).
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }
}
