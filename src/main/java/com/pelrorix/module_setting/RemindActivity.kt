/*
 * Shows and edits the device's vibration reminder settings: an on/off toggle, a five-step strength
 * bar and a three-step sensitivity bar, all backed by SPUtil preferences. Each change is saved
 * first and then sent as a BluetoothMsg over EventBus, and a wait dialog opens until getDataEvent
 * hears whether the write succeeded. Vibration instructions are hex strings built by
 * concatenation: on/off state, then intensity, then the fixed shake_data tail. Sensitivity changes
 * are posted as separate "ACTION_PUSH_VIBRATION_DETECT" messages. A shared Handler closes the wait
 * dialog after ten seconds with a failure toast unless a success event removes that timeout first.
 */
package com.pelrorix.module_setting

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.CustomSeekBar
import com.pelrorix.module_utils.CustomizeView.RemindDialog
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.activity_remind_acticity.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RemindActivity : BaseActivity() {

    /**
     * Holds "0001" for on or "0000" for off, the same values stored under "SHAKE_OPEN_STATE"; it
     * becomes the first part of each strength instruction.
     */
    private var shake_open_state: String? = null
    /**
     * Four-digit hex intensity, one of the five values the strength bar maps to; it is re-read
     * from preferences before each toggle change.
     */
    private var shake_intensity: String? = null
    /**
     * Fixed tail appended after the state and intensity in every "ACTION_PUSH_VIBRATION"
     * instruction.
     */
    private var shake_data: String? = null
    private lateinit var dialog: Dialog
    /**
     * Checked with isInitialized before use, so an event that comes before this dialog is assigned
     * is ignored.
     */
    private lateinit var getProgressDialog: CustomProgressDialog
    /**
     * Replaced on each showWaitDialog call, so the timeout and the event handler only ever see the
     * newest dialog.
     */
    private lateinit var waitProgressDialog: CustomProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so write results reach getDataEvent only while
        // this activity exists.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_remind_acticity)
        // An unset state counts as "0001", so the reminder starts on; the cast throws if the key
        // holds a non-String value.
        shake_open_state = SPUtil.get(this, "SHAKE_OPEN_STATE", "0001") as String
        shake_intensity = SPUtil.get(this, "SHAKE_INTENSITY", "008C") as String
        shake_data = "019000050BB8002D"
        initProgress()
        initView()

    }

    private fun initView() {
        // Any stored value other than "0001" shows the toggle off. This runs before the change
        // listener is attached, so the initial state sends nothing.
        toggle_remind.isChecked = shake_open_state == "0001"
        // Built once and reused each time the info button is tapped.
        dialog = RemindDialog.CreateRemindDialog(this@RemindActivity)
        if (toggle_remind.isChecked) {
            txt_remind.setText(R.string.remind_toggle_on)
            strength_seekBar.setIsEnable(true)
            sensitivity_seekBar.setIsEnable(true)
        } else {
            txt_remind.setText(R.string.remind_toggle_off)
            strength_seekBar.setIsEnable(false)
            sensitivity_seekBar.setIsEnable(false)
            // The off state zeroes both bars only on screen; the stored strength and sensitivity
            // stay, so turning on again restores them.
            sensitivity_seekBar.setProgress(0)
            strength_seekBar.setProgress(0)
            coverLayer.visibility = View.VISIBLE
        }
        remind_back.setOnClickListener { finish() }//返回
        remind_show_dialog.setOnClickListener { dialog.show() }//弹窗说明
        toggle_remind.setOnCheckedChangeListener { _, isChecked ->
            shake_intensity = SPUtil.get(this, "SHAKE_INTENSITY", "008C") as String
            if (isChecked) {
                SPUtil.put(this, "SHAKE_OPEN_STATE", "0001")
                // For example, with intensity "008c" stored, turning on sends "0001008C" followed
                // by shake_data, a 24-character instruction.
                val instruction = "0001${shake_intensity!!.toUpperCase()}${shake_data}"
                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", instruction))
                txt_remind.setText(R.string.remind_toggle_on)
                showWaitDialog()
                strength_seekBar.setIsEnable(true)
                sensitivity_seekBar.setIsEnable(true)
                coverLayer.visibility = View.INVISIBLE
                // Restores both bars from preferences after they were zeroed, and attaches the
                // touch responders again.
                initProgress()
            } else {
                SPUtil.put(this, "SHAKE_OPEN_STATE", "0000")
                val instruction = "0000${shake_intensity!!.toUpperCase()}${shake_data}"
                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", instruction))
                txt_remind.setText(R.string.remind_toggle_off)
                showWaitDialog()
                strength_seekBar.setIsEnable(false)
                sensitivity_seekBar.setIsEnable(false)
                sensitivity_seekBar.setProgress(0)
                strength_seekBar.setProgress(0)
                coverLayer.visibility = View.VISIBLE
            }
        }
    }


    private fun initProgress() {
        Log.e("test", SPUtil.get(this, "SHAKE_INTENSITY", "008C") as String)
        // The five entries match strength positions 0 to 4; the empty strings leave positions 1
        // and 3 unlabelled.
        val strengthLabels: List<String> = arrayOf(
                getString(R.string.strength_weak), "", getString(R.string.strength_mid), "", getString(R.string.strength_strong)
        ).toList()
        val sensitivityLabels: List<String> = arrayOf(
                getString(R.string.sensitivity_easy), getString(R.string.sensitivity_mid), getString(R.string.sensitivity_strict)
        ).toList()
        strength_seekBar.initData(strengthLabels)
        sensitivity_seekBar.initData(sensitivityLabels)
        //敏感度seekbar
        when (SPUtil.get(this, "SHAKE_TIME", 3)) {
            5 -> sensitivity_seekBar.setProgress(0)
            4 -> sensitivity_seekBar.setProgress(1)
            3 -> sensitivity_seekBar.setProgress(2)
        }
        sensitivity_seekBar.setResponseOnTouch(object : CustomSeekBar.ResponseOnTouch {
            override fun onTouchResponse(progress: Int) {
                // When no device is connected, nothing is saved or sent and only a toast appears.
                if (BluetoothLeService.IsBleConnect()) {
                    when (progress) {
                        0 -> {
                            // An unset preference counts as 3, the position the bar shows for it.
                            // For example, with 3 stored, tapping position 0 stores 5 and posts "0500".
                            if (SPUtil.get(this@RemindActivity, "SHAKE_TIME", 3) != 5) {
                                SPUtil.put(this@RemindActivity, "SHAKE_TIME", 5)
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION_DETECT", "0500"))
                                showWaitDialog()
                            }
                        }
                        1 -> {
                            if (SPUtil.get(this@RemindActivity, "SHAKE_TIME", 3) != 4) {
                                SPUtil.put(this@RemindActivity, "SHAKE_TIME", 4)
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION_DETECT", "0400"))
                                showWaitDialog()
                            }
                        }
                        2 -> {
                            if (SPUtil.get(this@RemindActivity, "SHAKE_TIME", 3) != 3) {
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION_DETECT", "0300"))
                                SPUtil.put(this@RemindActivity, "SHAKE_TIME", 3)
                                showWaitDialog()
                            }
                        }
                    }
                } else {
                    Toast.makeText(this@RemindActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()
                }
            }
        })
        //强度seekBar
        when (SPUtil.get(this, "SHAKE_INTENSITY", "008C") as String) {
            "0050" -> strength_seekBar.setProgress(0)
            "006E" -> strength_seekBar.setProgress(1)
            "008C" -> strength_seekBar.setProgress(2)
            "00AA" -> strength_seekBar.setProgress(3)
            "00C8" -> strength_seekBar.setProgress(4)
        }
        strength_seekBar.setResponseOnTouch(object : CustomSeekBar.ResponseOnTouch {
            override fun onTouchResponse(progress: Int) {
                // Re-read so each strength instruction carries the current on/off prefix. For
                // example, with "0001" stored, tapping position 0 sends "00010050" followed by
                // shake_data.
                shake_open_state = SPUtil.get(this@RemindActivity, "SHAKE_OPEN_STATE", "0001") as String
                if (BluetoothLeService.IsBleConnect()) {
                    when (progress) {
                        0 -> {
                            // The stored intensities for positions 0 to 4 rise in equal steps of
                            // 0x1E, from "0050" to "00C8". Each branch writes and sends only when
                            // the stored value differs from the tapped one; an unset value counts as
                            // "008C", the position the bar shows for it.
                            if (SPUtil.get(this@RemindActivity, "SHAKE_INTENSITY", "008C") != "0050") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "0050")
                                val str = shake_open_state + "0050" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", str))
                                showWaitDialog()
                            }
                        }
                        1 -> {
                            if (SPUtil.get(this@RemindActivity, "SHAKE_INTENSITY", "008C") != "006E") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "006E")
                                val str = shake_open_state + "006E" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", str))
                                showWaitDialog()
                            }
                        }
                        2 -> {
                            if (SPUtil.get(this@RemindActivity, "SHAKE_INTENSITY", "008C") != "008C") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "008C")
                                val str = shake_open_state + "008C" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", str))
                                showWaitDialog()
                            }
                        }
                        3 -> {
                            if (SPUtil.get(this@RemindActivity, "SHAKE_INTENSITY", "008C") != "00AA") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "00AA")
                                val str = shake_open_state + "00AA" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", str))
                                showWaitDialog()
                            }
                        }
                        4 -> {
                            if (SPUtil.get(this@RemindActivity, "SHAKE_INTENSITY", "008C") != "00C8") {
                                SPUtil.put(this@RemindActivity, "SHAKE_INTENSITY", "00C8")
                                val str = shake_open_state + "00C8" + shake_data
                                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", str))
                                showWaitDialog()
                            }
                        }
                    }
                } else {
                    Toast.makeText(this@RemindActivity, getString(R.string.has_disconnect_device), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    /**
     * Timeout posted by showWaitDialog. It acts only if the dialog is still open, which means no
     * success event removed it in time.
     */
    var runnable: Runnable = Runnable {
        if (waitProgressDialog.isShowing) {
            waitProgressDialog.dismiss()
            Toast.makeText(this@RemindActivity, getString(R.string.setting_faile), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Created while the activity is built on the main thread, so it uses the main looper and its
     * callbacks may touch views.
     */
    var handle = Handler()


    /**
     * Every settings change routed through this opens a fresh dialog and queues one more copy of
     * the ten-second timeout.
     */
    private fun showWaitDialog() {
        waitProgressDialog = CustomProgressDialog.show(this, getString(R.string.setting))
        // Handler.removeCallbacks removes every queued copy of this runnable, so one success event
        // cancels all pending timeouts.
        handle.postDelayed(runnable, 10000)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BluetoothMsg) {
        when {
            // On success the dialog stays open one more second, and the timeout is removed at once
            // so it cannot report failure afterwards.
            event.action == BluetoothLeService.ACTION_WRITE_SUCCESS -> {
                if (::waitProgressDialog.isInitialized && waitProgressDialog.isShowing) {
                    handle.postDelayed({ waitProgressDialog.dismiss() }, 1000)
                    handle.removeCallbacks(runnable)
                }
            }
            // The failure path does not remove the timeout. When it fires, it does nothing because
            // the dialog is already closed, unless a newer one is open.
            event.action == BluetoothLeService.ACTION_WRITE_FAILED -> {
                if (::waitProgressDialog.isInitialized && waitProgressDialog.isShowing) {
                    handle.postDelayed({
                        waitProgressDialog.dismiss()
                        Toast.makeText(this@RemindActivity, getString(R.string.setting_faile), Toast.LENGTH_SHORT).show()
                    }, 1000)
                }
            }
            // After the one-second delay, the sensitivity bar is set again from the stored
            // SHAKE_TIME, using the same 5, 4, 3 to 0, 1, 2 mapping as initProgress.
            event.action == "ACTION_HAS_GET_VIBRATION_DETECT" -> {
                if (::getProgressDialog.isInitialized && getProgressDialog.isShowing) {
                    handle.postDelayed({
                        getProgressDialog.dismiss()
                        when (SPUtil.get(this, "SHAKE_TIME", 3)) {
                            5 -> sensitivity_seekBar.setProgress(0)
                            4 -> sensitivity_seekBar.setProgress(1)
                            3 -> sensitivity_seekBar.setProgress(2)
                        }
                    }, 1000)
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, so no more events reach this activity. Handler
        // callbacks that are still queued are not removed here.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
