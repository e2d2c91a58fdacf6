/*
 * Shows a first-run guide as a swipeable ViewPager of four full-screen images. Leaving it takes a
 * button that is only made visible on the last page. Each resource in pics is loaded by Glide into
 * its own ImageView, collected in mViewList and handed to ViewPagerAdapter. Pressing the button
 * stores HAS_FIRSTSTART as false through SPUtil, routes to the login screen and finishes this
 * activity.
 */
package com.pelrorix.module_guide.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.pelrorix.module_guide.R
import com.pelrorix.module_guide.other.ViewPagerAdapter
import com.pelrorix.module_utils.utils.SPUtil

@Route(path = "/guide/firstInApp")
class AppGuideActivity : BaseActivity() {
    private var mAdapter: ViewPagerAdapter?= null
    /**
     * The order of this array sets the page order. Its size sets the page count, and so the index
     * of the last page that the button check compares against.
     */
    private val pics = intArrayOf(
            R.mipmap.appguide1,
            R.mipmap.appguide2,
            R.mipmap.appguide3,
            R.mipmap.appguide4
    )
    private val mViewList = ArrayList<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_guide)
        initView()
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.guide_next).setOnClickListener {
            SPUtil.put(this, "HAS_FIRSTSTART", false)
            ARouter.getInstance().build("/login/login").navigation()
            finish()
        }
        // 初始化引导页控件
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // 初始化引导页图片资源
        val length = pics.size
        for (i in 0..length - 1) {
            // 引导页图片
            val iv = ImageView(this)
            iv.layoutParams = params
            Glide.with(this).load(pics[i])
                    .into(iv)
            // FIT_XY stretches each image to fill the whole page, whatever its aspect ratio.
            iv.scaleType = ImageView.ScaleType.FIT_XY
            mViewList.add(iv)

            // 装填
            mAdapter = ViewPagerAdapter(mViewList)
            findViewById<ViewPager>(R.id.guide_viewPager).adapter = mAdapter
            findViewById<ViewPager>(R.id.guide_viewPager)
                    .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {

                        }
                        // 滑动的时候调用
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            //当滑动到最后一个页面的时候再显示出跳过按钮
                            if (position == mViewList.size -1) {
                                // position is the index of the leftmost page on screen. With four
                                // pages, the button shows only when position is 3. Once a drag
                                // back from the last page starts, position drops to 2 and the
                                // button hides again.
                                findViewById<RelativeLayout>(R.id.guide_next).visibility = View.VISIBLE
                            } else {
                                findViewById<RelativeLayout>(R.id.guide_next).visibility = View.INVISIBLE
                            }
                        }

                        override fun onPageSelected(position: Int) {

                        }
                    })
        }
    }
}
