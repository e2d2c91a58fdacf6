/*
 * Walks the user through four Bluetooth binding steps, one fragment at a time, driven by
 * GuideMsgEvent messages posted on the EventBus. nextPager holds the index of the fragment shown
 * in ble_guide_fragment. NEXT advances it and BACK steps it back, and each swaps the fragment with
 * a replace transaction. Advancing past the last step routes to /main/switchDevice and finishes
 * the activity, and isFinish stops a repeated NEXT from routing twice. The back key does not step
 * back; two presses within two seconds close the Bluetooth GATT connection and end the app.
 */
package com.pelrorix.module_guide.activity

import android.app.Fragment
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_guide.R
import com.pelrorix.module_guide.fragment.BleGuideFourFragment
import com.pelrorix.module_guide.fragment.BleGuideFragment
import com.pelrorix.module_guide.fragment.BleGuideThreeFragment
import com.pelrorix.module_guide.fragment.BleGuideTwoFragment
import com.pelrorix.module_guide.other.GuideMsgEvent
import com.pelrorix.module_utils.base.ActivityCollector

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/guide/bindBle")
class BindBleActivity : BaseActivity(){
    private lateinit var fragments: MutableList<Fragment>

    var nextPager: Int = 0
    var isFinish: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bus keeps this activity as a subscriber until onDestroy unregisters it.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_bind_ble)
        isFinish = false
        initView()
    }

    private fun initView() {
        fragments = ArrayList()
        fragments.add(BleGuideFragment())
        fragments.add(BleGuideTwoFragment())
        fragments.add(BleGuideThreeFragment())
        fragments.add(BleGuideFourFragment())
        //初始化碎片页面
        fragmentManager.beginTransaction()
                .replace(R.id.ble_guide_fragment, fragments[nextPager])
                .commit()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent) {
        val action = event.action

        if(action == GuideMsgEvent.NEXT){
            nextPager = nextPager + 1
            // With four fragments, NEXT on index 3 makes nextPager 4, which equals the size, so
            // the guide ends. Any later NEXT leaves nextPager above the size, and it matches
            // neither branch.
            if(nextPager == fragments.size && !isFinish){
                ARouter.getInstance().build("/main/switchDevice").navigation()
                isFinish = true
                finish()
            }else if(nextPager < fragments.size) {
                fragmentManager.beginTransaction()
                        .replace(R.id.ble_guide_fragment, fragments[nextPager])
                        .commit()
            }
        }else if(action == GuideMsgEvent.BACK && nextPager > 0){
            // The nextPager > 0 check above keeps BACK on the first step from going below index 0.
            nextPager = nextPager - 1
            fragmentManager.beginTransaction()
                    .replace(R.id.ble_guide_fragment, fragments[nextPager])
                    .commit()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private var isExit: Boolean? = false
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }
    /**
     * 双击退出
     */
    private fun exitBy2Click() {
        // The first press arms isExit and shows a toast. The TimerTask disarms it after 2000 ms on
        // the Timer's own thread, so only a second press inside that window reaches the else
        // branch.
        if (!isExit!!) {
            isExit = true // 准备退出
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val tExit = Timer()
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                }
            }, 2000) // 2秒后重置退出状态
        } else {
            //蓝牙设备关闭
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            //ActivityCollector管理
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }
}
