/*
 * Shows one day of angle readings as a chart and a list, fetched from the network for a day
 * reached by stepping forward or back from a saved timestamp. initView reads the saved time, user
 * name and token, wires the buttons and the adapter, and then requests the saved day with a zero
 * offset. Each arrow click shows a loading dialog and requests the neighbouring day. On success,
 * getChartData moves selectTime, saves it back, draws the chart and fills the list. The healthy
 * flag, set by the two toggle buttons, decides whether the adapter gets every reading or only the
 * filtered ones.
 */
package com.pelrorix.module_daily.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_daily.R
import com.pelrorix.module_daily.adapter.AngleAdapter
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.DailyAngleChart
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.math.abs

class DailyAngleActivity : BaseActivity() {

    /**
     * Set in initView before the first request. getChartData reads it, so it must not run before
     * initView.
     */
    private lateinit var userName: String

    private lateinit var token: String

    /**
     * Created in initView. Both the response handler and the toggle buttons replace its dataList
     * and then notify it.
     */
    private lateinit var angleAdapter: AngleAdapter

    /**
     * Holds the most recently shown loading dialog. onNext and onError dismiss whichever dialog it
     * refers to, 500 ms later.
     */
    var customProgressDialog : CustomProgressDialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_angle)
        initView()
    }

    /**
     * Unfiltered readings from the last successful response. The two toggle buttons rebuild the
     * adapter's list from it without a new request.
     */
    var trendList : MutableList<TrendBean>? = null

    /**
     * The chart's copy of the day, with each value raised by 30 before drawing.
     */
    var chartDataList : MutableList<TrendBean> ? = null

    /**
     * Timestamp of the shown day in milliseconds, since requests send it divided by 1000.
     */
    var selectTime: Long = 0
    private var disposable: Disposable? = null
    /**
     * True when the "all" button is selected, in which case the list shows every reading
     * unfiltered.
     */
    var healthy: Boolean = false

    /**
     * time is a millisecond offset from selectTime, for example 86,400,000 for one day. With
     * selectTime 1,700,000,000,000 and that offset, the request sends 1,700,086,400 seconds.
     */
    private fun getChartData(time: Int) {
        NetworkMethods.TrendChartGet(userName, "angle_z", (selectTime + time) / 1000, token, object : Observer<TrendChartBean> {
            override fun onSubscribe(d: Disposable) {
                // Kept so onDestroy can cancel this request.
                disposable = d
            }

            override fun onNext(t: TrendChartBean) {
                if(customProgressDialog!=null){
                    Handler().postDelayed(Runnable {
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                when (t.ret) {
                    0 -> {
                        findViewById<RelativeLayout>(R.id.angle_no_unhealthy_data).visibility = View.GONE
                        // The day moves only after a successful reply, so a failed step leaves the
                        // shown date unchanged.
                        selectTime += time
                        findViewById<TextView>(R.id.angle_date_tv).text = TimeChangeUtil.stampToDate2(
                            selectTime,
                            language
                        )
                        // Saved so that reopening the screen resumes on this day.
                        SPUtil.put(this@DailyAngleActivity, "SELECTED_TIME", selectTime)

                        trendList = t.data.trendList

                        // chart values are shifted up by 30
                        chartDataList = t.data.autoCompletedTrendList.map{ item->
                            item.value = item.value + 30
                            // map changes each item in place and returns it, so the response's own
                            // list also holds the raised values. For example, a reading of -20 is
                            // drawn as 10.
                            item
                        }.toMutableList()
                        findViewById<DailyAngleChart>(R.id.dailyAngleChart)
                            .setDataList(chartDataList)

                        // Without valid data, the chart's list is emptied before drawChart runs
                        // below, and the empty-data panel replaces the list.
                        if (!t.data.isHasValidData) {
                            findViewById<RelativeLayout>(R.id.angle_no_data).visibility = View.VISIBLE
                            findViewById<RecyclerView>(R.id.angle_list).visibility = View.GONE
                            (findViewById<DailyAngleChart>(R.id.dailyAngleChart)).dataList!!.clear()
                        } else {
                            findViewById<RelativeLayout>(R.id.angle_no_data).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.angle_list).visibility = View.VISIBLE
                        }
                        // A value of 0 hides the back arrow. INVISIBLE keeps its space in the
                        // layout, so the date text does not shift.
                        if(t.data.hasPreDay == 0){
                            findViewById<ImageView>(R.id.angle_before_day).visibility = View.INVISIBLE
                        }else{
                           findViewById<ImageView>(R.id.angle_before_day).visibility = View.VISIBLE
                        }
                        if(t.data.hasNextDay == 0){
                            findViewById<ImageView>(R.id.angle_next_day).visibility = View.INVISIBLE
                        }else{
                            findViewById<ImageView>(R.id.angle_next_day).visibility = View.VISIBLE
                        }
                        if (healthy) {

                            angleAdapter.dataList = trendList


                        } else {
                            // Keeps readings whose magnitude is above 15 but not exactly 181. For
                            // example, -16 is kept, while 15 and -181 are dropped.
                            angleAdapter.dataList = trendList!!.filter { abs(it.value) > 15 && abs(it.value) != 181}.toMutableList()
                            // This panel was hidden at the start of this branch, so it shows only
                            // when the filter leaves nothing.
                            if(angleAdapter.dataList!!.size == 0){
                                findViewById<RelativeLayout>(R.id.angle_no_unhealthy_data).visibility = View.VISIBLE
                            }

                        }
                        angleAdapter.notifyDataSetChanged()
                        (findViewById<DailyAngleChart>(R.id.dailyAngleChart)).drawChart()
                    }

                    // Code 100003 goes to the base class's token-expiry handling. Any other
                    // nonzero code shows the server's message.
                    100003 -> ToastTokenOverdue()
                    else -> Toast.makeText(
                        this@DailyAngleActivity,
                        t.msg,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            // A transport failure leaves selectTime, the date text and the lists as they were.
            override fun onError(e: Throwable) {
                if(customProgressDialog!=null){
                    Handler().postDelayed(Runnable {
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                Toast.makeText(
                    this@DailyAngleActivity,
                    getString(R.string.no_network_top),
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onComplete() {

            }
        })
    }

    private fun initView() {
        // Falls back to 0L and an empty string when nothing is saved. The casts expect SPUtil to
        // return those types.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        userName = SPUtil.get(this, "USERNAME", "") as String
        token = SPUtil.get(this, "TOKEN", "") as String
        angleAdapter = AngleAdapter(this)
        findViewById<ImageView>(R.id.angle_next_day).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getChartData(86400000)

        }
        findViewById<ImageView>(R.id.angle_before_day).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getChartData(-86400000)

        }
        // Loading dialog for the first request made at the end of initView.
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        findViewById<RecyclerView>(R.id.angle_list).adapter = angleAdapter
        findViewById<TextView>(R.id.angle_date_tv).text =
            TimeChangeUtil.stampToDate2(selectTime, language)
        findViewById<ImageView>(R.id.angle_back).setOnClickListener {
            finish()
        }
        // Switches to the filtered view. It refilters only when a response has already filled
        // trendList; otherwise the list stays as it is.
        findViewById<TextView>(R.id.angle_unhealthy_button).setOnClickListener {
            findViewById<TextView>(R.id.angle_unhealthy_button).setTextColor(Color.parseColor("#FFFFFF"))
            findViewById<TextView>(R.id.angle_unhealthy_button).setBackgroundResource(R.drawable.choose_left_button_select)

            findViewById<TextView>(R.id.angle_all_button).setTextColor(Color.parseColor("#3BCF7B"))
            findViewById<TextView>(R.id.angle_all_button).setBackgroundResource(
                R.drawable.choose_right_button_up
            )
            healthy = false
            if (trendList!!.isNotEmpty()) {
                angleAdapter.dataList = trendList!!.filter { abs(it.value) > 15 && abs(it.value) != 181}.toMutableList()
                if(angleAdapter.dataList!!.size == 0){
                    findViewById<RelativeLayout>(R.id.angle_no_unhealthy_data).visibility = View.VISIBLE
                }
                angleAdapter.notifyDataSetChanged()
            }
        }
        findViewById<TextView>(R.id.angle_all_button).setOnClickListener {
            // Clears the no-unhealthy panel, because the unfiltered list cannot be empty while
            // trendList has items.
            findViewById<RelativeLayout>(R.id.angle_no_unhealthy_data).visibility = View.GONE
            findViewById<TextView>(R.id.angle_all_button).setTextColor(Color.parseColor("#FFFFFF"))
            findViewById<TextView>(R.id.angle_all_button).setBackgroundResource(R.drawable.choose_right_button_select)
            findViewById<TextView>(R.id.angle_unhealthy_button).setTextColor(Color.parseColor("#3BCF7B"))
            findViewById<TextView>(R.id.angle_unhealthy_button).setBackgroundResource(R.drawable.choose_left_button_up)
            healthy = true
            if (trendList!!.isNotEmpty()) {
                angleAdapter.dataList = trendList
                angleAdapter.notifyDataSetChanged()

            }
        }
        // Set before any click can fire, so the toggle handlers' !! never meet null before the
        // first response arrives.
        trendList = ArrayList()

        chartDataList = mutableListOf()
        (findViewById<DailyAngleChart>(R.id.dailyAngleChart)).setTitle(
            getString(
                R.string.angle_chart_title
            )
        )

        findViewById<RecyclerView>(R.id.angle_list).layoutManager = LinearLayoutManager(this)

        // A zero offset loads the saved day itself.
        getChartData(0)

    }

    override fun onDestroy() {
        // Cancels the stored subscription so its callbacks do not touch views after the activity
        // is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }
}
