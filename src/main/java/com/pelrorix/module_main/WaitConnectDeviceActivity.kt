/*
 * Waits for a Bluetooth device to connect after asking the user to turn Bluetooth on. A
 * connect-success event on EventBus moves on to UpdateDataActivity. A fallback button skips
 * straight to the main screen. That button is shown if the user declines the enable request, if
 * Bluetooth turns off, or after 15 seconds. The Bluetooth state receiver hides the button and
 * cancels the 15-second runnable when Bluetooth comes on, and re-arms both when it goes off.
 * isFinish lets only the first of these routes open a screen and finish. onDestroy removes the
 * runnable, the receiver and the EventBus registration.
 */
package com.pelrorix.module_main

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.activity_wait_connect_device.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/main/wait_connect")
class WaitConnectDeviceActivity : BaseActivity() {
    private val REQUEST_CODE_BLUETOOTH_ON: Int = 1313
    /**
     * Set by whichever route leaves first, so a later button tap or success event does nothing.
     */
    var isFinish: Boolean = false

    // one handler, so that removeCallbacks reaches the runnable posted earlier
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver and EventBus are registered before the enable request, so state changes and
        // connect events from that request are caught.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_wait_connect_device)
        registerReceiver(bleServiceReceiver, makeGattUpdateIntentFilter())
        val enableBluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBluetoothIntent, REQUEST_CODE_BLUETOOTH_ON)
        // If nothing hides it first, the fallback button appears after 15 000 ms.
        handler.postDelayed(intentHandle, 1000 * 15)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked. Any result other than cancelled starts the scan-and-connect
        // request.
        if (resultCode == Activity.RESULT_CANCELED) {
            btn_wait_connect_bluetooth.visibility = View.VISIBLE
        } else {
            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_SCAN_AND_CONNECT_BLE_DEVICE))
        }
    }

    private fun initView() {
        btn_wait_connect_bluetooth.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isFinish) {
                    // The default here is 1, which opens MainP1Activity when TYPE was never saved.
                    var type = SPUtil.get(this@WaitConnectDeviceActivity, "TYPE", 1) as Int
                    if (type == 0x02) {
                        intent2Activity(MainActivity::class.java)
                    } else {
                        intent2Activity(MainP1Activity::class.java)
                    }
                    isFinish = true
                    finish()
                }

            }

        })
    }

    private val bleServiceReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // This reads the adapter held by BluetoothLeService, not the one in the
                    // broadcast, and ignores the event while that adapter is null.
                    if (BluetoothLeService.mBluetoothAdapter != null) {
                        if (BluetoothLeService.mBluetoothAdapter!!.isEnabled) {
                            btn_wait_connect_bluetooth.visibility = View.INVISIBLE
                            handler.removeCallbacks(intentHandle)
                        } else {
                            btn_wait_connect_bluetooth.visibility = View.VISIBLE
                            // Posting again while a run is still pending queues a second copy.
                            // removeCallbacks clears all copies.
                            handler.postDelayed(intentHandle, 1000 * 15)
                        }
                    }
                }
            }
        }
    }

    var intentHandle = object : Runnable {
        override fun run() {
            btn_wait_connect_bluetooth.visibility = View.VISIBLE
        }

    }

    private fun makeGattUpdateIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        return intentFilter
    }

    override fun onDestroy() {
        // Removing the pending runnable keeps it from changing the button after the activity is
        // gone.
        handler.removeCallbacks(intentHandle)
        unregisterReceiver(bleServiceReceiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread because it starts an activity and finishes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: BluetoothMsg) {
        when (event.action) {
            BluetoothLeService.ACTION_SCAN_AND_CONNECT_SUCCESS -> {
                if (!isFinish) {
                    intent2Activity(UpdateDataActivity::class.java)
                    isFinish = true
                    finish()
                }
            }
        }

    }

    /**
     * ACTION_TOKEN_NOUSE is matched but does nothing.
     */
    override fun getTokenEvent(event: BluetoothMsg) {
        when (event.action) {
            "ACTION_TOKEN_NOUSE" -> {

            }
        }
    }
}
