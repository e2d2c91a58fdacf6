/*
 * Shows a three-page daily guide as fragments swapped in daily_guide_fragment, moved by
 * GuideMsgEvent messages from the EventBus. NEXT and BACK keep nextPager within 0..2 and replace
 * the fragment with a slide-out animation to the left or right. Requests past either end are
 * ignored. FINISH reads the TYPE value through SPUtil to pick which daily screen to route to, then
 * finishes this activity.
 */
package com.pelrorix.module_guide.activity

import android.app.Fragment
import android.os.Bundle
import android.os.Handler
import android.view.View

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_guide.R
import com.pelrorix.module_guide.fragment.DailyGuideFragment
import com.pelrorix.module_guide.fragment.DailyGuideFragmentThree
import com.pelrorix.module_guide.fragment.DailyGuideFragmentTwo
import com.pelrorix.module_guide.other.GuideMsgEvent
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.activity_daily_guide.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/guide/guideDaily")
class DailyGuideActivity : BaseActivity() {
    var nextPager: Int = 0
    private lateinit var fragments: MutableList<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_guide)
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        // 拦截点击，切换页面期间遮挡触摸
        daily_view.setOnClickListener{}
        fragments = ArrayList()
        fragments.add(DailyGuideFragment())
        fragments.add(DailyGuideFragmentTwo())
        fragments.add(DailyGuideFragmentThree())
        val ft = fragmentManager.beginTransaction()
        ft.replace(R.id.daily_guide_fragment, fragments[nextPager])
        ft.commit()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: GuideMsgEvent) {
        val action = event.action

        if(action == GuideMsgEvent.NEXT){
            if(nextPager < fragments.size - 1) {
                // Shown during the swap and hidden again by a Handler post 500 ms later, so
                // touches are blocked only for that window.
                daily_view.visibility = View.VISIBLE
                Handler().postDelayed({
                    daily_view.visibility = View.GONE
                },500)

                nextPager = nextPager + 1
                val ft = fragmentManager.beginTransaction()
                // Only an exit animation is set, since enter is 0. The outgoing page slides left
                // while the new one appears without animation.
                ft.setCustomAnimations(0, R.animator.slide_out_left)
                ft.replace(R.id.daily_guide_fragment, fragments[nextPager])
                ft.commit()
            }
        }else if(action == GuideMsgEvent.BACK){
            if(nextPager >= 1) {
                daily_view.visibility = View.VISIBLE
                Handler().postDelayed({
                    daily_view.visibility = View.GONE
                },500)
                nextPager = nextPager - 1
                val ft = fragmentManager.beginTransaction()
                ft.setCustomAnimations(0, R.animator.slide_out_right)
                ft.replace(R.id.daily_guide_fragment, fragments[nextPager])
                ft.commit()
            }
        }else if(action == GuideMsgEvent.FINISH){
            // A TYPE of 1 routes to /daily/p1Daily. Any other value, including the default 2
            // passed here, routes to /daily/daily.
            val daily = SPUtil.get(this, "TYPE", 2) as Int
            if(daily == 1) {
                ARouter.getInstance().build("/daily/p1Daily").navigation()
            }else{
                ARouter.getInstance().build("/daily/daily").navigation()
            }
            finish()
        }
    }
}
