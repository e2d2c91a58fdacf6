/*
 * Shows live ambient-light readings from the device: each action 110 event dismisses the loading
 * dialog if it is showing, adds the reading to a short history drawn by RealLuxChart and sorts the
 * reading into weak, normal or strong. Tip text follows every reading, but the alpha animation and
 * level image change only when the level differs from the last animated one. A device disconnect
 * shows a non-cancelable dialog whose button closes the screen, and onDestroy posts
 * ACTION_CLOSE_REAL_TIME before unregistering from the bus.
 */
package com.pelrorix.module_toolbox

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import base.BaseActivity

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.NoWareProgressDialog
import com.pelrorix.module_utils.CustomizeView.chart.RealLuxChart
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RealLuxActivity : BaseActivity() {

    /**
     * Set in initView; holds at most seven recent readings, each capped at 1000, in arrival order.
     */
    lateinit var luxList: MutableList<Int>

    private var noWareProgressDialog: Dialog? = null

    /**
     * Starts at 0, which matches no level, so the first reading always plays the animation.
     */
    private var tag_lux = 0//1,弱光；2，正常；3，强光
    private val REAL_LUX_WEAK = 1
    private val REAL_LUX_NORMAL = 2
    private val REAL_LUX_STRONG = 3
    /**
     * Level of the newest reading; compared with tag_lux to detect a change.
     */
    private var last_lux = 0

    /**
     * Starts the fade at once; after 500 ms it stops the fade and sets the image for the level,
     * and other values only fade.
     */
    private fun playLuxAnim(level: Int) {
        var alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_amin) as AlphaAnimation
        findViewById<ImageView>(R.id.lux_anim_img).startAnimation(alphaAnim)
        if (level == REAL_LUX_WEAK) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<ImageView>(R.id.lux_anim_img).clearAnimation()
                    findViewById<ImageView>(R.id.lux_anim_img).setImageResource(R.mipmap.bg_lux_1)
                }
            }, 500)
        } else if (level == REAL_LUX_NORMAL) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<ImageView>(R.id.lux_anim_img).clearAnimation()
                    findViewById<ImageView>(R.id.lux_anim_img).setImageResource(R.mipmap.bg_lux_2)
                }
            }, 500)
        } else if (level == REAL_LUX_STRONG) {
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    findViewById<ImageView>(R.id.lux_anim_img).clearAnimation()
                    findViewById<ImageView>(R.id.lux_anim_img).setImageResource(R.mipmap.bg_lux_3)
                }
            }, 500)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_lux)
        EventBus.getDefault().register(this)
        // Keeps the display on while readings stream in.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initView()
        noWareProgressDialog = NoWareProgressDialog.createLoadingDialog(this)
    }

    private fun initView() {
        luxList = arrayListOf()
        findViewById<ImageView>(R.id.lux_train_turn_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(msg: BleDataEvent) {
        when (msg.action) {
        //收到返回广播
            110 -> {
                checkPelrorix(msg)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun disConnect(msg: BluetoothMsg) {
        when (msg.action) {
            // Any open loading dialog is closed first, and the only way out of the disconnect
            // dialog is finishing the activity.
            BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED -> {
                if (noWareProgressDialog!!.isShowing) {
                    noWareProgressDialog!!.dismiss()
                }
                AlertDialog.Builder(this@RealLuxActivity).setTitle(getString(R.string.connect_failed))
                        .setMessage(getString(R.string.confirm_is_connect))
                        .setPositiveButton(getString(R.string.sure), object : DialogInterface.OnClickListener {
                            override fun onClick(p0: DialogInterface?, p1: Int) {
                                finish()
                            }
                        }).setCancelable(false).show()
            }
        }
    }

    private fun checkPelrorix(msg: BleDataEvent) {
        if (noWareProgressDialog!!.isShowing) {
            noWareProgressDialog!!.dismiss()
        }
        // The trim happens before the add, so the list stays at seven: at size 7 one is removed
        // and one added, giving 7 again.
        if (luxList.size > 6) {
            luxList.removeAt(0)
        }
        // Only the chart value is capped; e.g. a reading of 1500 is stored as 1000, but the level
        // checks below still use 1500 and give strong.
        if (msg.lux > 1000) {
            luxList.add(1000)
        } else {
            luxList.add(msg.lux)
        }
        // Bounds: 199 is weak, 200 to 400 inclusive is normal, 401 is strong.
        if (msg.lux < 200) {
            findViewById<TextView>(R.id.lux_tip).setText(getString(R.string.real_lux_weak))
            last_lux = REAL_LUX_WEAK
        } else if (msg.lux > 400) {
            findViewById<TextView>(R.id.lux_tip).setText(getString(R.string.real_lux_strong))
            last_lux = REAL_LUX_STRONG
        } else {
            last_lux = REAL_LUX_NORMAL
            findViewById<TextView>(R.id.lux_tip).setText(getString(R.string.real_lux_normal))
        }
        if (tag_lux != last_lux) {//播放动画
            playLuxAnim(last_lux)
            tag_lux = last_lux
        }
        // The chart is given the same list object each time, after trimming and appending.
        findViewById<RealLuxChart>(R.id.read_lux_chart).setDataList(luxList)
    }

    override fun onDestroy() {
        EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"))
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
