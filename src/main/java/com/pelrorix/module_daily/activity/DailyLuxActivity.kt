/*
 * Shows one day of lux readings for the saved user as a chart and a list, loaded from the network
 * for a date kept in shared preferences. initView reads the saved date, user name and token, wires
 * the buttons and calls getLuxData(0); the day buttons call getLuxData with a one-day offset in
 * milliseconds. A successful response redraws the chart, refills the list, saves the new date and
 * shows or hides the day buttons. The healthy flag decides whether the list shows every reading or
 * only those below 200.
 */
package com.pelrorix.module_daily.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_daily.R
import com.pelrorix.module_daily.adapter.LuxAdapter
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_lux.*

class DailyLuxActivity : BaseActivity() {
    private lateinit var luxAdapter: LuxAdapter
    var selectTime: Long = 0
    // False by default, so the list starts out showing only readings below 200; the all button
    // sets it to true and the unhealthy button sets it back.
    var healthy: Boolean = false
    private lateinit var userName: String
    private lateinit var token: String
    // Unfiltered list from the last successful response; the adapter gets either this list or a
    // filtered copy of it.
    var trendList: List<TrendBean>? = null
    var chartTrendList: List<TrendBean>? = null
    var customProgressDialog: CustomProgressDialog? = null
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_lux)
        initView()//初始化View
    }

    //初始化View
    private fun initView() {
        // The defaults 0L and "" are returned when a key has never been saved; the casts require
        // SPUtil to hand back those same types.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long//获取选择的时间
        userName = SPUtil.get(this, "USERNAME", "") as String//取出SP中保存的用户名
        token = SPUtil.get(this, "TOKEN", "") as String//取出SP中的Token

        lux_next_day.setOnClickListener {//往后一天
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            // 86400000 ms is 24 × 60 × 60 × 1000, one day. selectTime only changes after a
            // successful response, so a failed request keeps the current date.
            getLuxData(86400000)
        }
        lux_before_day.setOnClickListener {//往前一天
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getLuxData(-86400000)
        }
        lux_unhealthy_button.setOnClickListener {//不健康按钮被点击
            lux_unhealthy_button.setTextColor(Color.WHITE)
            lux_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_select)
            lux_all_button.setTextColor(Color.parseColor("#3BCF7B"))
            lux_all_button.setBackgroundResource(R.drawable.choose_right_button_up)
            healthy = false
            // The filter keeps values below 200 except -1: for example, 150 is kept, while 200 and
            // -1 are dropped. The same rule is written as filterNot in onNext, so any change must
            // be made in both places.
            if (!trendList!!.isEmpty()) {
                luxAdapter.setDataList(trendList!!.filter { it.value < 200 && it.value != -1 }.toMutableList())
                if (luxAdapter.getDataList()!!.size == 0) {
                    lux_no_unhealthy_data.visibility = View.VISIBLE
                }
                luxAdapter.notifyDataSetChanged()
            }
        }
        lux_all_button.setOnClickListener {//全部按钮被点击
            // Hides the no-unhealthy-data message first, because the full list is about to be
            // shown.
            lux_no_unhealthy_data.visibility = View.GONE
            lux_all_button.setTextColor(Color.WHITE)
            lux_all_button.setBackgroundResource(R.drawable.choose_right_button_select)
            lux_unhealthy_button.setTextColor(Color.parseColor("#3BCF7B"))
            lux_unhealthy_button.setBackgroundResource(R.drawable.choose_left_button_up)
            healthy = true
            if (!trendList!!.isEmpty()) {
                luxAdapter.setDataList(trendList)
                luxAdapter.notifyDataSetChanged()
            }
        }
        lux_back.setOnClickListener {//返回按钮被点击
            finish()
        }
        //显示加载框
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        lux_date_tv.text = TimeChangeUtil.stampToDate2(selectTime, getLanguage())
        luxAdapter = LuxAdapter(this)
        // Empty lists are set here so that the buttons' isEmpty checks work before the first
        // response arrives.
        trendList = ArrayList()
        chartTrendList = ArrayList()
        dailyLuxChart.setTitle(getString(R.string.lux_chart_title))
        lux_list.adapter = luxAdapter
        lux_list.layoutManager = LinearLayoutManager(this)
        getLuxData(0)
    }

    private fun getLuxData(num: Int) {
        // The request time is selectTime plus the offset, turned from milliseconds into seconds by
        // integer division. For example, 1000000000 + 86400000 ms becomes 1086400 s.
        NetworkMethods.TrendChartGet(userName, "lux", (selectTime + num) / 1000, token, object : Observer<TrendChartBean> {
            override fun onSubscribe(d: Disposable) {
                // Kept so that onDestroy can cancel the request.
                disposable = d
            }

            override fun onNext(t: TrendChartBean) {
                if (customProgressDialog != null) {
                    // The dialog closes 500 ms later. The field is read only when the runnable
                    // runs, so the dialog dismissed is whichever one is stored at that moment.
                    Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                }
                when (t.ret) {
                    0 -> {
                        lux_no_unhealthy_data.visibility = View.GONE
                        if (!t.data.isHasValidData) {
                            lux_no_data.visibility = View.VISIBLE
                            lux_list.visibility = View.GONE
                            // Clearing the chart's list and redrawing it blanks out the previous
                            // day's chart.
                            dailyLuxChart.getDataList()!!.clear()
                            dailyLuxChart.drawChart()
                        } else {
                            lux_no_data.visibility = View.GONE
                            lux_list.visibility = View.VISIBLE
                            chartTrendList = t.data.autoCompletedTrendList
                            dailyLuxChart.setDataList(chartTrendList)
                            dailyLuxChart.drawChart()
                        }
                        //更改日期
                        selectTime += num
                        // selectTime moves by num only on this success path. It is then shown and
                        // saved, so reopening the screen loads the same day.
                        lux_date_tv.text = TimeChangeUtil.stampToDate2(selectTime, getLanguage())
                        SPUtil.put(this@DailyLuxActivity, "SELECTED_TIME", selectTime)
                        trendList = t.data.trendList
                        //没有前一天则隐藏按钮，有则显示按钮
                        if (t.data.hasPreDay == 0) {
                            // INVISIBLE rather than GONE keeps the button's space, so the date
                            // text stays where it is.
                            lux_before_day.visibility = View.INVISIBLE
                        } else {
                            lux_before_day.visibility = View.VISIBLE
                        }
                        //没有后一天则隐藏按钮，有则显示按钮
                        if (t.data.hasNextDay == 0) {
                            lux_next_day.visibility = View.INVISIBLE
                        } else {
                            lux_next_day.visibility = View.VISIBLE
                        }
                        //选中全部时显示所有数值，否则只显示不健康的数值
                        if (healthy) {
                            luxAdapter.setDataList(trendList)
                        } else {
                            // Same rule as the unhealthy button's filter: values at or above 200,
                            // and -1, are removed.
                            luxAdapter.setDataList(trendList!!.filterNot { it.value >= 200 || it.value == -1 }.toMutableList())
                            if (luxAdapter.getDataList()!!.size == 0) {
                                lux_no_unhealthy_data.visibility = View.VISIBLE
                            } else {
                                lux_no_unhealthy_data.visibility = View.GONE
                            }
                        }
                        luxAdapter.notifyDataSetChanged()
                    }
                    // Any ret other than 0 and 100003 shows the server's own message.
                    100003 -> {//Token过期
                        ToastTokenOverdue()
                    }
                    else -> {//出现问题
                        Toast.makeText(this@DailyLuxActivity, t.msg, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // On a transport error, only the dialog and a toast are handled; the date, chart and
            // list keep their previous state.
            override fun onError(e: Throwable) {
                if (customProgressDialog != null) {
                    Handler().postDelayed({ customProgressDialog!!.dismiss() }, 500)
                }
                Toast.makeText(this@DailyLuxActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }

            override fun onComplete() {

            }

        })
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops a late response from updating the views of a
        // destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }
}
