/*
 * Shows one eye-usage index list on a two-page pager whose tabs are a radio group with a sliding
 * underline. onCreate reads the kind and the Data from the intent. initView then picks the title,
 * tip text and source list by kind, builds the two fragments and attaches them to the pager.
 * initTab drives the pager from radio checks, and TabOnPageChangeListener drives the other way:
 * scrolling moves the underline, and selecting a page checks its radio button.
 */
package com.pelrorix.module_main.p1

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import base.BaseActivity

import com.pelrorix.module_main.R
import com.pelrorix.module_main.TabAdapter
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TrendBean

class DataListActivity : BaseActivity() {

    /**
     * Starts empty in initView and is replaced only when the list in data for the chosen kind is
     * non-null, so an unmatched kind or a null list leaves it empty.
     */
    private lateinit var dataList: List<TrendBean>
    /**
     * Read from the "data_kind" extra with default 0 and compared against the UserChartFragment
     * list constants in initView.
     */
    var kind: Int = 0

    //页卡内容
    private lateinit var mFragments: MutableList<Fragment>
    // Tab的适配器
    private lateinit var mAdapter: TabAdapter
    /**
     * Screen width in pixels, measured in initView; each of the two tabs takes half of it for the
     * underline's width and offset.
     */
    private var screenWidth: Int = 0
    var data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_list)
        kind = intent.getIntExtra("data_kind", 0)
        // The caller must put a Data under "useEyeDataList"; a missing extra or one of another
        // type makes the cast below throw.
        val o = intent.getSerializableExtra("useEyeDataList")
        data = o as Data
        // kind and data must be read first because initView branches on them.
        initView()
        initTab()
    }

    private fun initTab() {
        val group = findViewById<RadioGroup>(R.id.id_radioGroup)
        // Radio ids map to pager pages 0 and 1, and any other id is ignored. Changing the page
        // fires onPageSelected, which re-checks the same button.
        group.setOnCheckedChangeListener { group, i ->
            when (i) {
                R.id.top_unhealth -> {
                    findViewById<ViewPager>(R.id.viewPage_data_list).currentItem = 0
                }
                R.id.top_all_data -> {
                    findViewById<ViewPager>(R.id.viewPage_data_list).currentItem = 1
                }
            }
        }
    }

    private fun initView() {
        dataList = ArrayList()
        mFragments = ArrayList()

        //用来获取屏幕的分辨率
        var metrics: DisplayMetrics = DisplayMetrics()
        var window: Window = getWindow()
        var windowManager: WindowManager = window.getWindowManager()
        windowManager.getDefaultDisplay().getMetrics(metrics)
        screenWidth = metrics.widthPixels
        var imageView = findViewById<ImageView>(R.id.id_tab_line)
        var layoutParams = imageView.getLayoutParams() as LinearLayout.LayoutParams
        // The underline spans one tab, so on a 1080-pixel-wide screen it is 540 pixels wide.
        layoutParams.width = screenWidth / 2
        findViewById<ImageView>(R.id.id_tab_line).setLayoutParams(layoutParams)

        // Chooses the tip string, title and source list; a kind matching none of the four keeps
        // the layout's default texts.
        if (kind == UserChartFragment.DISTANCELIST) {
            //用眼距离指数
            findViewById<TextView>(R.id.data_list_tip).setText(R.string.txt_data_list_tip_four)
            findViewById<TextView>(R.id.base_title_tv_center).setText("用眼距离指数")
            if (data.disDescribeList != null) {
                dataList = data.disDescribeList!!
            }
        } else if (kind == UserChartFragment.ANGLELIST) {
            //用眼角度指数
            findViewById<TextView>(R.id.data_list_tip).setText(R.string.txt_data_list_tip_three)
            findViewById<TextView>(R.id.base_title_tv_center).setText("用眼角度指数")
            if (data.angleDescribeList != null) {
                dataList = data.angleDescribeList!!
            }
        } else if (kind == UserChartFragment.INDEXLIST) {
            //近视风险指数
            findViewById<TextView>(R.id.data_list_tip).setText(R.string.txt_data_list_tip_one)
            findViewById<TextView>(R.id.base_title_tv_center).setText("近视风险指数")
            if (data.tiredDescribeList != null) {
                dataList = data.tiredDescribeList!!
            }
        } else if (kind == UserChartFragment.LUXLIST) {
            //用眼光照指数
            findViewById<TextView>(R.id.data_list_tip).setText(R.string.txt_data_list_tip_two)
            findViewById<TextView>(R.id.base_title_tv_center).setText("用眼光照指数")
            if (data.luxDescribeList != null) {
                dataList = data.luxDescribeList!!
            }
        }
        // Insertion order fixes the page indices, 0 for UnhealthFragment and 1 for
        // AllDataFragment, which initTab and onPageSelected both rely on.
        mFragments.add(UnhealthFragment())
        mFragments.add(AllDataFragment())
        findViewById<ImageButton>(R.id.data_list_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        mAdapter = TabAdapter(getSupportFragmentManager(), mFragments)
        findViewById<ViewPager>(R.id.viewPage_data_list).setAdapter(mAdapter)
        findViewById<ViewPager>(R.id.viewPage_data_list).addOnPageChangeListener(TabOnPageChangeListener())
    }


    /**
     * 页面改变监听器
     */
    inner class TabOnPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            var imageView = findViewById<ImageView>(R.id.id_tab_line)
            var layoutParams = imageView.getLayoutParams() as LinearLayout.LayoutParams
            // The margin follows the drag. With position 0, offset 0.5 and width 1080, it is 0.5 ×
            // 1080 / 2 = 270, halfway to the second tab. At position 1 with offset 0, it is 540.
            layoutParams.leftMargin = ((positionOffset + position) * screenWidth / 2).toInt()
            findViewById<ImageView>(R.id.id_tab_line).setLayoutParams(layoutParams)
        }

        override fun onPageSelected(position: Int) {
            when (position) {
                // Checking the button fires the group listener from initTab, which sets the pager
                // to the page already shown.
                0 -> findViewById<RadioButton>(R.id.top_unhealth).setChecked(true)
                1 -> findViewById<RadioButton>(R.id.top_all_data).setChecked(true)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }


}
