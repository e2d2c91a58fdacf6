/*
 * Shows a sequence of guide pages one fragment at a time, taken from a list built in onCreate
 * according to the stored "TYPE" value: 2 gives four pages, and anything else gives five.
 * GuideMsgEvent NEXT and BACK move nextPager and replace the fragment in main_guide_fragment.
 * FINISH opens a main route chosen by the same value and closes this activity. Events are only
 * received between registration in onCreate and unregistration in onDestroy. The back key needs
 * two presses within two seconds, after which it closes BLE, finishes the collected activities and
 * ends the process.
 */
package com.pelrorix.module_guide.activity

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_guide.R
import com.pelrorix.module_guide.fragment.MainGuideFragment
import com.pelrorix.module_guide.fragment.MainGuideFragmentFour
import com.pelrorix.module_guide.fragment.MainGuideFragmentThree
import com.pelrorix.module_guide.fragment.MainGuideFragmentTwo
import com.pelrorix.module_guide.fragment.MainP1GuideFragment
import com.pelrorix.module_guide.fragment.MainP1GuideFragmentFive
import com.pelrorix.module_guide.fragment.MainP1GuideFragmentFour
import com.pelrorix.module_guide.fragment.MainP1GuideFragmentThree
import com.pelrorix.module_guide.fragment.MainP1GuideFragmentTwo
import com.pelrorix.module_guide.other.GuideMsgEvent
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.utils.SPUtil

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main_guide.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/guide/mainGuide")
class MainGuideActivity : BaseActivity() {
    /**
     * Index of the page on screen; NEXT and BACK check the bounds before changing it, so it stays
     * in 0..fragments.size-1.
     */
    var nextPager = 0
    /**
     * List order is page order, and index 0 is the first page shown.
     */
    lateinit var fragments :MutableList<Fragment>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_guide)
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        // An empty click listener makes main_view consume taps while it is visible, which is how
        // it blocks input during a page switch.
        main_view.setOnClickListener{}
        fragments = ArrayList()
        // "TYPE" is read with a default of 1, so a missing value takes the five-page branch.
        if((SPUtil.get(this, "TYPE", 1) as Int) == 2){
            fragments.add(MainGuideFragment())
            fragments.add(MainGuideFragmentTwo())
            fragments.add(MainGuideFragmentThree())
            fragments.add(MainGuideFragmentFour())
        }else{
            fragments.add(MainP1GuideFragment())
            fragments.add(MainP1GuideFragmentTwo())
            fragments.add(MainP1GuideFragmentThree())
            fragments.add(MainP1GuideFragmentFour())
            fragments.add(MainP1GuideFragmentFive())
        }
        val transition = fragmentManager.beginTransaction()
        transition.replace(R.id.main_guide_fragment,fragments[nextPager])
        transition.commit()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN mode delivers events on the UI thread, which the view changes and fragment transactions
     * below need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent){
        when(event.action){
            GuideMsgEvent.NEXT->{
                Log.e("MainMove","next")
                // On the last page NEXT is ignored; for example, with five pages nextPager 4 is at
                // least 4, so it stays at 4.
                if(nextPager >= fragments.size-1){

                }else{
                    //在切换页面之前拦截点击事件
                    main_view.visibility = View.VISIBLE
                    // Handler() binds to the calling thread's looper, here the main thread, so
                    // hiding main_view after 500 ms runs on the UI thread.
                    val handler = Handler()
                    handler.postDelayed({
                        main_view.visibility = View.GONE
                    },500)
                    // The index is raised before the transaction so that replace shows the new
                    // page.
                    nextPager++
                    val transition = fragmentManager.beginTransaction()
                    // An enter animation of 0 means none; only the outgoing page slides left.
                    transition.setCustomAnimations(0,R.animator.slide_out_left)
                    transition.replace(R.id.main_guide_fragment, fragments[nextPager])
                    transition.commit()
                }
            }
            GuideMsgEvent.BACK->{
                Log.e("MainMove","back")
                // On the first page BACK is ignored, so nextPager never drops below 0.
                if(nextPager < 1){

                }else{
                    //在切换页面之前拦截点击事件
                    main_view.visibility = View.VISIBLE
                    val handler = Handler()
                    handler.postDelayed({
                        main_view.visibility = View.GONE
                    },500)
                    nextPager--
                    val transition = fragmentManager.beginTransaction()
                    transition.setCustomAnimations(0,R.animator.slide_out_right)
                    transition.replace(R.id.main_guide_fragment, fragments[nextPager])
                    transition.commit()
                }
            }
            GuideMsgEvent.FINISH->{
                // Repeats initView's TYPE check so that the main route matches the guide that was
                // shown.
                if((SPUtil.get(this, "TYPE", 1) as Int) == 2){
                    ARouter.getInstance().build("/main/main").navigation()
                }else{
                    ARouter.getInstance().build("/main/mainp1").navigation()
                }
                finish()

            }
        }
    }
    /**
     * Back presses go to exitBy2Click instead of the default handling, since super is never
     * called; false is returned for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()
        }
        return false
    }

    /**
     * Set by the first back press and cleared by a Timer after 2000 ms; a second press while it is
     * true exits.
     */
    private var isExit: Boolean? = false
    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            // The TimerTask runs on the Timer's background thread, not the UI thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        } else {
            // Exit order: close the BLE GATT connection, finish every collected activity and this
            // one, then System.exit(0) ends the process.
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }
}
