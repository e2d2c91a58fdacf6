/*
 * Lets the user switch a vibration reminder on or off and pick one of five strengths. Both choices
 * are kept in SPUtil preferences, and each change is posted on EventBus as an
 * ACTION_PUSH_VIBRATION BluetoothMsg. Every message is a 4-character on/off code, then a
 * 4-character intensity code, then the fixed shake_data tail. After each send a wait dialog opens
 * and a 10-second timeout is posted on handle; getDataEvent closes the dialog when a write result
 * arrives, which needs the EventBus registration held from onCreate to onDestroy.
 */
package com.pelrorix.module_setting

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.SeekBar
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BaseConfig
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.activity_remind_p1.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RemindP1Activity : BaseActivity() {
    /**
     * Cached copies of the stored codes; they are re-read from SPUtil before each send rather than
     * relied on as current.
     */
    private var shake_open_state: String? = null
    private var shake_intensity: String? = null
    private var shake_data: String? = null
    /**
     * Assigned only in showWaitDialog; write results that arrive before any send are ignored.
     */
    private lateinit var waitProgressDialog: CustomProgressDialog

    // Reports a failure if no write result arrived before the timeout
    var runnable = object:Runnable{
        override fun run(){
            if(waitProgressDialog.isShowing) {
                waitProgressDialog.dismiss()
                Toast.makeText(this@RemindP1Activity, getString(R.string.setting_faile), Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Created during construction on the main thread, so posted runnables run on the main looper
     * alongside the EventBus callbacks.
     */
    var handle = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remind_p1)
        EventBus.getDefault().register(this)
        // Defaults are "0001" for on and "008C", which initProgress maps to seek position 2.
        shake_open_state=SPUtil[this,"SHAKE_OPEN_STATE", "0001"] as String
        shake_intensity=SPUtil[this,"SHAKE_INTENSITY", "008C"] as String
        // Fixed 16-character tail appended to every vibration message; no setting changes it.
        shake_data="019000050BB8002D"
        initProgress()
        initView()
    }

    private fun initProgress(){
        // Maps the stored intensity code to a seek position 0 to 4; a code outside the five listed
        // leaves the bar at its layout value.
        when(SPUtil[this,"SHAKE_INTENSITY", "008C"] as String){
            "0050"->{ seekBar.progress=0 }
            "0078"->{ seekBar.progress=1 }
            "008C"->{ seekBar.progress=2 }
            "00AA"->{ seekBar.progress=3 }
            "00C8"->{ seekBar.progress=4 }
        }
    }

    @SuppressLint("SetTextI18n")
    private  fun initView(){
        // The checked state is set before the listener is attached, so opening the screen sends
        // nothing.
        toggle_remind.isChecked=(SPUtil[this, "SHAKE_OPEN_STATE", "0001"] == "0001")
        if (toggle_remind.isChecked){
            txt_remind.text="允许提醒"
            relative.visibility=View.VISIBLE
        }else{
            txt_remind.text="禁止提醒"
            relative.visibility=View.GONE
        }

        // Each toggle re-reads the stored intensity, so the message carries the last saved
        // strength: turning on with "0078" stored sends "0001" + "0078" + shake_data.
        toggle_remind.setOnCheckedChangeListener{ _, isChecked ->
            shake_intensity=SPUtil[this,"SHAKE_INTENSITY", "008C"] as String
            if(isChecked){
                SPUtil.put(this@RemindP1Activity, "SHAKE_OPEN_STATE", "0001")
                // toUpperCase matches the upper-case codes that saveProgress writes.
                val shake_msg="0001"+ shake_intensity!!.toUpperCase() + shake_data
                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", shake_msg))
                txt_remind.text="允许提醒"
                relative.visibility=View.VISIBLE
                showWaitDialog()
            }else{
                SPUtil.put(this@RemindP1Activity, "SHAKE_OPEN_STATE", "0000")
                val shake_msg="0000"+ shake_intensity!!.toUpperCase() + shake_data
                EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", shake_msg))
                txt_remind.text="禁止提醒"
                relative.visibility=View.GONE
                showWaitDialog()
            }
        }

        seekBar.setOnSeekBarChangeListener(object :SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }
            // Sends only when the drag ends, not on every progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                saveProgress(false)
            }
        })

        reminder_title_img.setOnClickListener {
            finish()
        }

        // Passes true so the current strength is sent again even when the position is unchanged.
        shake_taste.setOnClickListener {
            saveProgress(true)
        }
    }

    /**
     * Each call shows a new dialog and posts the timeout, which fires after 10000 ms unless a
     * success result removes it.
     */
    private  fun showWaitDialog(){
        waitProgressDialog = CustomProgressDialog.show(this, getString(R.string.setting))
        handle.postDelayed(runnable,10000)
    }

    /**
     * Sends the stored on/off state with the code for the current seek position, then saves both
     * the code and the position.
     */
    private fun saveProgress(isShake: Boolean){
        shake_open_state=SPUtil[this,"SHAKE_OPEN_STATE", "0001"] as String
        // LEVEL holds the last sent position, default 0; if the bar stops where it was and isShake
        // is false, nothing is sent and no dialog appears.
        if(SPUtil.get(this, BaseConfig.Key.LEVEL, 0) != seekBar.progress || isShake) {
            // Positions 0 to 4 map in order to "0050", "0078", "008C", "00AA", "00C8", the same
            // table initProgress reads back.
            when (seekBar.progress) {
                0 -> {
                    SPUtil.put(this@RemindP1Activity, "SHAKE_INTENSITY", "0050")
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", shake_open_state + "0050" + shake_data))
                    SPUtil.put(this@RemindP1Activity, BaseConfig.Key.LEVEL, 0)
                    showWaitDialog()
                }
                1 -> {
                    SPUtil.put(this@RemindP1Activity, "SHAKE_INTENSITY", "0078")
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", shake_open_state + "0078" + shake_data))
                    SPUtil.put(this@RemindP1Activity, BaseConfig.Key.LEVEL, 1)
                    showWaitDialog()
                }
                2 -> {
                    SPUtil.put(this@RemindP1Activity, "SHAKE_INTENSITY", "008C")
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", shake_open_state + "008C" + shake_data))
                    SPUtil.put(this@RemindP1Activity, BaseConfig.Key.LEVEL, 2)
                    showWaitDialog()
                }
                3 -> {
                    SPUtil.put(this@RemindP1Activity, "SHAKE_INTENSITY", "00AA")
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", shake_open_state + "00AA" + shake_data))
                    SPUtil.put(this@RemindP1Activity, BaseConfig.Key.LEVEL, 3)
                    showWaitDialog()
                }
                4 -> {
                    SPUtil.put(this@RemindP1Activity, "SHAKE_INTENSITY", "00C8")
                    EventBus.getDefault().post(BluetoothMsg("ACTION_PUSH_VIBRATION", shake_open_state + "00C8" + shake_data))
                    SPUtil.put(this@RemindP1Activity, BaseConfig.Key.LEVEL, 4)
                    showWaitDialog()
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so it can touch the dialog and handle directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BluetoothMsg) {
        when (event.action) {
            BluetoothLeService.ACTION_WRITE_SUCCESS -> {
                // The 1-second delay keeps the dialog visible briefly; the timeout is removed at
                // once so it cannot report a failure afterwards.
                if (::waitProgressDialog.isInitialized && waitProgressDialog.isShowing) {
                    handle.postDelayed({
                        waitProgressDialog.dismiss()
                    }, 1000)
                    handle.removeCallbacks(runnable)
                }
            }
            BluetoothLeService.ACTION_WRITE_FAILED -> {
                // The timeout stays posted here, but once the dialog is dismissed its isShowing
                // check stops a second toast.
                if (::waitProgressDialog.isInitialized && waitProgressDialog.isShowing) {
                    handle.postDelayed({
                        waitProgressDialog.dismiss()
                        Toast.makeText(this@RemindP1Activity, getString(R.string.setting_faile), Toast.LENGTH_SHORT).show()
                    }, 1000)

                }
            }
        }
    }


    override fun onDestroy() {
        // Unregisters before the superclass teardown so no further results reach this activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
