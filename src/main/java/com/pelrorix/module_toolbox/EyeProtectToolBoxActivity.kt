/*
 * Runs the eye-protection toolbox screen: a back button, an eye-exercise entry that opens
 * directly, and two real-time entries (sitting and light) that first ask the device over the event
 * bus to enter real-time mode. A tap on a real-time entry checks the BLE connection and the stored
 * battery state, then records which screen to open in intent_tag, shows a blocking progress
 * dialog, arms a 5-second timeout message and posts ACTION_FINISH_SYNC. The result arrives in
 * updateUI as action 122, which either opens the chosen screen or shows a not-supported dialog.
 * The timeout handler clears the request if no result comes first. Action 50 keeps ele_state
 * current, and that state gates new requests.
 */
package com.pelrorix.module_toolbox

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.TipTextDialog
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/toolbox/toolbox")
class EyeProtectToolBoxActivity : BaseActivity() {

    /**
     * Created on the first blocked tap and reused afterwards; action 50 closes it once the state
     * leaves 3 and 4.
     */
    private var tip_dialog: Dialog? = null
    private var ele_state = -1//初始化-1

    private var myDialog: ProgressDialog? = null
    /**
     * Pending target: 0 none, 1 sitting screen, 2 light screen; set by a tap and reset to 0 by
     * success, failure or timeout.
     */
    private var intent_tag: Int = 0

    /**
     * Message 0 is the request timeout; it only runs if updateUI has not removed it within the
     * 5000 ms delay.
     */
    private var dialogHandle: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            if (msg!!.what == 0) {
                intent_tag = 0
                // Posts the same ACTION_CLOSE_REAL_TIME message that onDestroy posts, and clears
                // the pending target so a late success reply only dismisses the dialog.
                EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"))
                if (myDialog!!.isShowing) {
                    myDialog!!.dismiss()
                }
                Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.real_open_failed), Toast.LENGTH_SHORT).show()
            }
            super.handleMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eye_protect_tool_box)
        EventBus.getDefault().register(this)
        initView()
        initDialog()
        // Read after initDialog; with nothing stored it is -1, which does not block, since only 3
        // and 4 show the battery tip.
        ele_state = SPUtil.get(this, "BATTERY_STATE", -1) as Int;
    }


    private fun initView() {
        findViewById<ImageView>(R.id.tool_box_turn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<RelativeLayout>(R.id.sitting_training_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//实时模式
                // Both real-time entries run the same checks: a missing manager or a lost link
                // gives a toast, states 3 and 4 give the battery tip, and only other states send a
                // request.
                if (BluetoothLeService.bleManager != null) {
                    if (!BluetoothLeService.IsBleConnect()) {
                        Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (ele_state == 3 || ele_state == 4) {
                        if (tip_dialog == null) {
                            tip_dialog = TipTextDialog.createTipDialog(this@EyeProtectToolBoxActivity, getString(R.string.toolbox_open_battery))
                        }

                        if (!tip_dialog!!.isShowing) {
                            tip_dialog!!.show()
                        }
                    } else {
                        // The timeout is armed before the request is posted, so any reply path can
                        // cancel it with removeMessages(0).
                        dialogHandle.sendEmptyMessageDelayed(0, 5000)
                        if (!myDialog!!.isShowing) {
                            myDialog!!.show()
                        }
                        // The outcome is expected back as BleDataEvent action 122 in updateUI.
                        EventBus.getDefault().post(BluetoothMsg("ACTION_FINISH_SYNC"))
                        // Set after posting, but read only later, when the reply's delayed
                        // runnable runs or the timeout fires.
                        intent_tag = 1
                    }
                } else {
                    Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()
                }
            }
        })
        // Needs no device connection or battery check.
        findViewById<RelativeLayout>(R.id.eye_exercises_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//眼睛训练
                intent2Activity(EyeExercisesActivity::class.java)
            }
        })
        findViewById<RelativeLayout>(R.id.lux_test_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {//光照测试
                if (BluetoothLeService.bleManager != null) {
                    if (!BluetoothLeService.IsBleConnect()) {
                        Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (ele_state == 3 || ele_state == 4) {
                        if (tip_dialog == null) {
                            tip_dialog = TipTextDialog.createTipDialog(this@EyeProtectToolBoxActivity, getString(R.string.toolbox_open_battery))
                        }
                        if (!tip_dialog!!.isShowing) {
                            tip_dialog!!.show()
                        }
                    } else {
                        dialogHandle.sendEmptyMessageDelayed(0, 5000)
                        if (!myDialog!!.isShowing) {
                            myDialog!!.show()
                        }
                        EventBus.getDefault().post(BluetoothMsg("ACTION_FINISH_SYNC"))
                        // Same flow as the sitting entry; tag 2 makes the reply handler open
                        // RealLuxActivity.
                        intent_tag = 2
                    }
                } else {
                    Toast.makeText(this@EyeProtectToolBoxActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onDestroy() {
        // Posted before unregistering, so leaving the toolbox always asks to close real-time mode.
        EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"))
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initDialog() {
        myDialog = ProgressDialog(this)
        myDialog!!.setTitle(getString(R.string.real_open_dialog_title))
        myDialog!!.setMessage(getString(R.string.real_open_dialog_context))
        // Not cancelable, so only the timeout or a 122 reply removes it while a request is
        // pending.
        myDialog!!.setCancelable(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(msg: BleDataEvent) {
        when (msg.action) {
        //收到返回广播
            122 -> {
                // A value of 1 counts as success; any other value takes the not-supported branch.
                if (msg.open_realTime_mode_ret == 1) {
                    dialogHandle.removeMessages(0)
                    // Waits 1000 ms before switching screens and reads intent_tag only then; e.g.
                    // with tag 2 it dismisses the dialog, opens RealLuxActivity, posts
                    // ACTION_INTO_REAL_TIME and resets the tag to 0, while with tag 0 it only
                    // dismisses the dialog.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (myDialog!!.isShowing) {
                                myDialog!!.dismiss()
                            }
                            if (intent_tag == 1) {
                                intent2Activity(RealSitActivity::class.java)
                                EventBus.getDefault().post(BluetoothMsg("ACTION_INTO_REAL_TIME"))
                                intent_tag = 0
                            } else if (intent_tag == 2) {
                                intent2Activity(RealLuxActivity::class.java)
                                EventBus.getDefault().post(BluetoothMsg("ACTION_INTO_REAL_TIME"))
                                intent_tag = 0
                            }
                        }
                    }, 1000)
                } else {
                    // Clears the pending target and the timeout before telling the user that
                    // real-time mode is not supported.
                    intent_tag = 0
                    dialogHandle.removeMessages(0)
                    if (myDialog!!.isShowing) {
                        myDialog!!.dismiss()
                    }
                    AlertDialog.Builder(this@EyeProtectToolBoxActivity)
                            .setTitle(getString(R.string.real__not_support_title))
                            .setMessage(getString(R.string.real__not_support_context))
                            .setPositiveButton(getString(R.string.sure), object : DialogInterface.OnClickListener {
                                override fun onClick(p0: DialogInterface?, p1: Int) {
                                    // Posts ACTION_FINISH_SYNC again without arming a timeout or
                                    // setting a target.
                                    EventBus.getDefault().post(BluetoothMsg("ACTION_FINISH_SYNC"))
                                }
                            })
                            .setCancelable(false).show()
                }
            }
            50 -> {
                // Stored without persisting; onCreate only reads SPUtil, so the value lasts only
                // as long as this activity.
                ele_state = msg.ele_state
                Log.e("ele", ele_state.toString() + "")
                Log.e("ele", msg.ele_state.toString() + "")
                // The battery tip closes on any state but 3 and 4, the ones that block real time.
                if (ele_state != 3 && ele_state != 4) {
                    if (tip_dialog != null && tip_dialog!!.isShowing) {
                        tip_dialog!!.dismiss()
                    }
                }
            }
        }
    }
}
