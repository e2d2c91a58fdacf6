/*
 * Shows one day's trend data as a bar chart with a per-hour status panel below it. The list
 * arrives through EventBus as a FLASH_DATA event, delivered on the main thread. The selected index
 * `hour` is shared by the previous/next arrows, the chart's bar-tap listener and both render
 * methods. It starts from the value saved under "DAILY_TIME". initView redraws the chart, clamps
 * the index and sets the arrows, then hands off to initReason, which fills the panel for the
 * selected entry.
 */
package com.pelrorix.module_daily.other

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelrorix.module_daily.R
import com.pelrorix.module_utils.CustomizeView.DailyWarningItem
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.SingleView
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.daily_time_fragment.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyTimeFragment : android.app.Fragment() {

    /**
     * Holds one entry per chart bar, indexed by `hour`. Because it is lateinit, onViewCreated sets
     * it to an empty list before initView reads it, and each FLASH_DATA event replaces it whole.
     */
    private lateinit var trendList: List<TrendBean>
    /**
     * Index of the selected entry, shown as the range hour:00 to (hour+1):00.
     */
    var hour = 0
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.daily_time_fragment, container, false)
    }

    //注册EventBus
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate and unregistering in onDestroy keeps getMsgEvent subscribed for
        // the fragment's whole life, across view recreation.
        EventBus.getDefault().register(this)
    }

    //解绑EventBus
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This arrow is hidden once hour reaches 0, so taps through it never go below 0. The chart
        // selection is moved before the panel is rebuilt.
        view!!.pre_hour.setOnClickListener {
            hour--
            view.next_hour.visibility = View.VISIBLE
            if (hour == 0) {
                view.pre_hour.visibility = View.INVISIBLE
            }
            view.daily_barChart.selectIndex = hour
            initReason()
        }
        // This arrow is hidden on the last entry; with 24 entries it disappears when hour reaches
        // 23.
        view.next_hour.setOnClickListener {
            hour++
            view.pre_hour.visibility = View.VISIBLE
            if (trendList.isEmpty() || hour == trendList.size - 1) {
                view.next_hour.visibility = View.INVISIBLE
            }
            initReason()
            view.daily_barChart.selectIndex = hour
        }
        trendList = ArrayList()
        // Restores the saved index. initView resets it to 0 if it falls outside the list.
        hour = SPUtil.get(activity, "DAILY_TIME", 0) as Int
        // trendList is still empty at this point, so this shows the no-data text and hides both
        // arrows until data arrives.
        initView()

        // Tapping a bar passes its index to initView, which clamps it, resets the arrows and
        // rebuilds the panel.
        view.daily_barChart.listener = object : SingleView.getNumberListener {
            override fun getNumber(index: Int) {
                hour = index
                initView()
            }
        }
    }

    /**
     * Rebuilds the status panel for trendList[hour], so callers must keep hour within the list
     * bounds. For example, hour 9 gives the label "9:00 - 10:00".
     */
    private fun initReason() {
        view!!.hour_text.text = "$hour:00 - ${hour + 1}:00"
        view!!.daily_show_status.removeAllViews()

        // A problemCnt of -1 marks an entry without data (gray text) and 0 marks no problem (green
        // text). Any other value adds one warning item per set bit of judgeReason.
        if (trendList[hour].problemCnt == -1) {
            val tv = TextView(activity)
            tv.setText(R.string.no_data)
            tv.setTextColor(Color.parseColor("#c6c6c6"))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            view!!.daily_show_status.addView(tv)
        } else if (trendList[hour].problemCnt == 0) {
            val tv = TextView(activity)
            tv.setText(R.string.daily_no_problem)
            tv.setTextColor(Color.parseColor("#47b65a"))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            view!!.daily_show_status.addView(tv)
        } else {
            // Bits 0 to 4 stand for lux, distance, angleZ, outside time and reading time, in that
            // order. For example, judgeReason 21 (binary 10101) adds the lux, angle and
            // reading-time items in that order.
            if (trendList[hour].judgeReason and 0x01 == 1) {
                val warningItem = DailyWarningItem(activity)
                warningItem.setWarniongData(trendList[hour].lux.toString() + " lux")
                warningItem.setWarnningTitle(getString(R.string.daily_lux_btn))
                warningItem.setWarniongReason(getString(R.string.daily_lux_warning))
                view!!.daily_show_status.addView(warningItem)
            }
            if (trendList[hour].judgeReason shr 1 and 0x01 == 1) {
                val warningItem = DailyWarningItem(activity)
                warningItem.setWarniongData(trendList[hour].dis.toString() + " cm")
                warningItem.setWarnningTitle(getString(R.string.daily_distance_btn))
                warningItem.setWarniongReason(getString(R.string.daily_distance_warning))
                view!!.daily_show_status.addView(warningItem)
            }
            if (trendList[hour].judgeReason shr 2 and 0x01 == 1) {
                val warningItem = DailyWarningItem(activity)
                warningItem.setWarniongData(trendList[hour].angleZ.toString() + " °")
                warningItem.setWarnningTitle(getString(R.string.daily_angle_btn))
                warningItem.setWarniongReason(getString(R.string.daily_angle_warning))
                view!!.daily_show_status.addView(warningItem)
            }
            if (trendList[hour].judgeReason shr 3 and 0x01 == 1) {
                val warningItem = DailyWarningItem(activity)
                warningItem.setWarniongData(trendList[hour].outsideTime.toString() + " min")
                warningItem.setWarnningTitle(getString(R.string.daily_outdoor_btn))
                warningItem.setWarniongReason(getString(R.string.daily_outdoor_warning))
                view!!.daily_show_status.addView(warningItem)
            }
            if (trendList[hour].judgeReason shr 4 and 0x01 == 1) {
                val warningItem = DailyWarningItem(activity)
                warningItem.setWarniongData(trendList[hour].readTime.toString() + " min")
                warningItem.setWarnningTitle(getString(R.string.daily_time_btn))
                warningItem.setWarniongReason(getString(R.string.daily_time_warning))
                view!!.daily_show_status.addView(warningItem)
            }
        }
    }

    //消息接收
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: DailyMsgEvent) {
        when (event.action) {
            DailyMsgEvent.FLASH_DATA -> {
                // ThreadMode.MAIN lets this handler update views directly.
                trendList = event.data.trendList!!
                Log.e("dailytime",hour.toString())
                initView()
                // Only the stored value is reset to 0; the in-memory hour is kept. A newly created
                // view therefore starts from the first entry.
                SPUtil.put(activity, "DAILY_TIME", 0)
            }
        }
    }

    /**
     * Redraws the label, chart and arrows for the current list and hour, then delegates to
     * initReason when entries exist.
     */
    private fun initView() {
        view!!.hour_text.text = "$hour:00 - ${hour + 1}:00"
        if (!trendList.isEmpty()) {
            view!!.daily_barChart.setList(trendList)
            // Clamps an out-of-range index to 0. For example, a saved hour of 20 with 12 entries
            // becomes 0, before selectIndex and initReason use it.
            if (hour >= trendList.size) {

                hour = 0
            }
            view!!.daily_barChart.selectIndex = hour
            view.next_hour.visibility = View.VISIBLE
            view.pre_hour.visibility = View.VISIBLE
            if (!trendList.isEmpty()) {
                if (hour == trendList.size - 1) {
                    view.next_hour.visibility = View.INVISIBLE
                }
            } else {
                view.next_hour.visibility = View.INVISIBLE
            }
            if (hour == 0) {
                view.pre_hour.visibility = View.INVISIBLE
            }
            initReason()
        } else {
            // With no entries, initReason is skipped and the arrows hidden, so trendList[hour] is
            // never read.
            val tv = TextView(activity)
            tv.setText(R.string.no_data)
            tv.setTextColor(resources.getColor(R.color.Gray))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            view!!.daily_show_status.removeAllViews()
            view!!.daily_show_status.addView(tv)
            view!!.next_hour.visibility = View.INVISIBLE
            view!!.pre_hour.visibility = View.INVISIBLE
        }
    }
}
