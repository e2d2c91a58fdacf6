/*
 * Runs a two-page rebind flow, ReBindThreeFragment and then BleGuideFourFragment, inside
 * re_ble_guide_fragment. GuideMsgEvent NEXT advances a page and, after the last one, opens
 * "/main/switchDevice" and finishes. BACK steps back a page. The back key uses the same two-press
 * exit with a two-second window.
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
import com.pelrorix.module_guide.fragment.ReBindThreeFragment
import com.pelrorix.module_guide.other.GuideMsgEvent
import com.pelrorix.module_utils.base.ActivityCollector

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/guide/reBindBle")
class RebindActivity : BaseActivity() {
    /**
     * Becomes true once the switch-device route has started, so a later NEXT cannot navigate
     * again.
     */
    var isFinish = false
    var nextPager = 0
    lateinit var fragments :MutableList<Fragment>
    override fun onCreate(savedInstanceState: Bundle?) {
        // Finishes the activities held by ActivityCollector before this one joins them and the pages are built.
        ActivityCollector.finishAll()
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_rebind)
        initView()
    }

    private fun initView() {
        nextPager = 0
        fragments = ArrayList()
        fragments.add(ReBindThreeFragment())
        fragments.add(BleGuideFourFragment())
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.re_ble_guide_fragment,fragments[nextPager])
        transaction.commit()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent){
        when(event.action){
            GuideMsgEvent.NEXT->{
                // Incremented before the checks, so it can reach fragments.size; with two pages,
                // NEXT on index 1 gives 2, which matches the size and navigates.
                nextPager++
                if(nextPager == fragments.size&&!isFinish){
                    ARouter.getInstance().build("/main/switchDevice").navigation()
                    isFinish = true
                    finish()
                }else{
                    // After finishing, extra NEXT events keep raising nextPager, but this bound
                    // check skips the transaction so the list is never indexed past its end.
                    if(nextPager < fragments.size){
                        val transaction = fragmentManager.beginTransaction()
                        transaction.replace(R.id.re_ble_guide_fragment,fragments[nextPager])
                        transaction.commit()
                    }
                }
            }
            // Only NEXT and BACK are handled here; other actions do nothing. BACK on index 0 is
            // ignored.
            GuideMsgEvent.BACK->if(nextPager > 0){
                    nextPager--
                    val transaction = fragmentManager.beginTransaction()
                    transaction.replace(R.id.re_ble_guide_fragment,fragments[nextPager])
                    transaction.commit()
            }
        }
    }
    /**
     * The back key goes to exitBy2Click without calling super; false is returned for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    /**
     * Set by the first back press and reset to false by a Timer thread after 2000 ms.
     */
    private var isExit: Boolean? = false
    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        } else {
            // Closes the BLE GATT connection, finishes every collected activity and this one, then
            // ends the process.
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }
}
