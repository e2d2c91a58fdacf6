/*
 * Shows one day's distance readings as a chart and a list, and lets the user step a day back or
 * forward. initView reads the saved day, user name, token and type from SPUtil, sets up the chart,
 * buttons and list, then calls getDisData(0); the day buttons call getDisData with a one-day
 * offset. getDisData requests that day's trend, and only on a reply with ret 0 does it move
 * selectTime, save it, redraw the chart and refill the adapter. The healthy flag is shared by the
 * two filter buttons and the reply handler, and it picks between the full list and the filtered
 * one.
 */
package com.pelrorix.module_daily.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_daily.R
import com.pelrorix.module_daily.adapter.DisAdapter
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_distance.*

class DailyDistanceActivity : BaseActivity() {
    // trendList holds the list from the last successful reply. chartTrendList holds the
    // auto-completed list drawn on the chart. Both are set to empty lists in initView before any
    // click can run, which the !! in the button handlers relies on.
    private var trendList: List<TrendBean>? = null
    private var chartTrendList: List<TrendBean>? = null

    // When false, only entries with a value below 30 and not -1 are listed; when true, all entries
    // are listed. It starts false, so the first load shows the filtered list.
    var healthy = false
    private lateinit var disAdapter: DisAdapter
    // Millisecond timestamp of the shown day. It changes only after a successful reply, so a
    // failed request leaves the date as it was.
    private var selectTime: Long = 0L
    private lateinit var userName: String
    private lateinit var token: String
    // A stored type of 2 gives the chart a maximum Y of 120; any other value gives 60.
    private var pelrorixType = 1
    private var customProgressDialog: CustomProgressDialog? = null
    // Holds the subscription of the latest request, which is disposed in onDestroy. Each new
    // request overwrites it.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_distance)
        initView()
    }

    private fun initView() {
        // These values must be read before getDisData runs, because it uses all three. The
        // defaults are 0L, "" and 0.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        userName = SPUtil.get(this, "USERNAME", "") as String
        token = SPUtil.get(this, "TOKEN", "") as String
        pelrorixType = SPUtil.get(this, "TYPE", 0) as Int
        dis_back.setOnClickListener { finish() }

        if (pelrorixType == 2) {
            dailyDisChart.setMaxY(120)
        } else {
            dailyDisChart.setMaxY(60)
        }
        dailyDisChart.setTitle(getString(R.string.dis_chart_title))
        dailyDisChart.drawChart()
        dis_date_tv.text = TimeChangeUtil.stampToDate2(selectTime, language)
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        trendList = ArrayList()
        chartTrendList = ArrayList()
        disAdapter = DisAdapter(this)
        // one day in milliseconds
        dis_next_day.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            // The offset is added to selectTime only when the reply succeeds, so taps made before
            // a reply arrives all count from the same day.
            getDisData(86400000)
        }
        dis_before_day.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getDisData(-86400000)
        }
        //选择不健康数据
        dis_unhealthy_button.setOnClickListener {
            dis_unhealthy_button.setTextColor(Color.WHITE)
            dis_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_select)
            dis_all_button.setTextColor(Color.parseColor("#3BCF7B"))
            dis_all_button.setBackgroundResource(R.drawable.choose_right_button_up)
            healthy = false
            if (!trendList!!.isEmpty()) {
                // For example, the values 12, 45 and -1 leave only 12. An empty result shows the
                // no-unhealthy notice.
                disAdapter.setDataList(trendList!!.filter { it.value < 30 && it.value != -1 }.toMutableList())
                if (disAdapter.getDataList()!!.size == 0) {
                    dis_no_unhealthy_data.visibility = View.VISIBLE
                }
                disAdapter.notifyDataSetChanged()
            }

        }
        //选择全部数据
        dis_all_button.setOnClickListener {

            // The notice is hidden because the unfiltered list never needs it.
            dis_no_unhealthy_data.visibility = View.GONE
            dis_all_button.setTextColor(Color.WHITE)
            dis_all_button.setBackgroundResource(R.drawable.choose_right_button_select)
            dis_unhealthy_button.setTextColor(Color.parseColor("#3BCF7B"))
            dis_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_up)
            healthy = true
            if (!trendList!!.isEmpty()) {
                disAdapter.setDataList(trendList)
                disAdapter.notifyDataSetChanged()
            }
        }
        dis_list.layoutManager = LinearLayoutManager(this)
        dis_list.adapter = disAdapter
        getDisData(0)
    }

    private fun getDisData(rollTime: Int) {
        Log.e("selectTime", selectTime.toString())
        // The offset is added in milliseconds and the sum is then sent in seconds. For example,
        // 1,000,000,000,000 ms with -86,400,000 sends 999,913,600.
        NetworkMethods.TrendChartGet(userName, "dis", (selectTime + rollTime) / 1000, token,
                object : Observer<TrendChartBean> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) { disposable = d }

                    override fun onError(e: Throwable) {
                        // The dismiss runs 500 ms later and reads customProgressDialog at that
                        // moment, so it closes the most recently shown dialog.
                        if (customProgressDialog != null) Handler().postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)
                        Toast.makeText(this@DailyDistanceActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
                    }

                    override fun onNext(t: TrendChartBean) {
                        if (customProgressDialog != null) Handler().postDelayed({
                            customProgressDialog!!.dismiss()
                        }, 500)
                        when (t.ret) {
                            0 -> {
                                dis_no_unhealthy_data.visibility = View.GONE
                                // This is the only place the shown day moves. It is saved under
                                // SELECTED_TIME so the screen reopens on this day.
                                selectTime += rollTime
                                dis_date_tv.text = TimeChangeUtil.stampToDate2(selectTime, language)
                                SPUtil.put(this@DailyDistanceActivity, "SELECTED_TIME", selectTime)
                                if (!t.data.isHasValidData) {
                                    dis_no_data.visibility = View.VISIBLE
                                    dis_list.visibility = View.GONE
                                    // With no valid data, the chart is cleared and redrawn empty.
                                    // trendList is still replaced below.
                                    dailyDisChart!!.dataList!!.clear()
                                    dailyDisChart!!.drawChart()
                                } else {
                                    dis_no_data.visibility = View.GONE
                                    dis_list.visibility = View.VISIBLE
                                    // The chart draws the auto-completed list, while the adapter
                                    // uses t.data.trendList.
                                    chartTrendList = t.data.getAutoCompletedTrendList()
                                    dailyDisChart!!.dataList = chartTrendList
                                    dailyDisChart!!.drawChart()
                                }
                                trendList = t.data.trendList
                                // A value of 0 hides the arrow with INVISIBLE, so the layout keeps
                                // its space.
                                if (t.data.hasPreDay == 0) {
                                    dis_before_day.visibility = View.INVISIBLE
                                } else {
                                    dis_before_day.visibility = View.VISIBLE
                                }
                                if (t.data.hasNextDay == 0) {
                                    dis_next_day.visibility = View.INVISIBLE
                                } else {
                                    dis_next_day.visibility = View.VISIBLE
                                }
                                // Reapplies the current filter to the new day's list, using the
                                // same rule as the unhealthy button.
                                if (healthy) {
                                    disAdapter.setDataList(trendList)
                                } else {
                                    disAdapter.setDataList(trendList!!.filter { it.value < 30 && it.value != -1 }.toMutableList())
                                    if (disAdapter.getDataList()!!.size == 0) {
                                        dis_no_unhealthy_data.visibility = View.VISIBLE
                                    }
                                }
                                disAdapter.notifyDataSetChanged()
                            }
                            // Code 100003 goes to ToastTokenOverdue. Any other code shows the
                            // server's msg.
                            100003 -> ToastTokenOverdue()
                            else -> Toast.makeText(this@DailyDistanceActivity, t.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                })
    }

    override fun onDestroy() {
        // Disposing the latest subscription stops its callbacks from updating views after the
        // activity is gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
