/*
 * Shows one day's "outside_time" trend data as a chart and a list. It reads the selected day, user
 * name and token from SPUtil, then requests that day's data. The previous and next buttons request
 * the neighbouring day by passing a millisecond offset. The stored day moves only when the server
 * answers with ret 0, and it is then written back to preferences. Arrows are hidden when the
 * response reports no neighbouring day, and the latest subscription handle is kept so onDestroy
 * can dispose it.
 */
package com.pelrorix.module_daily.activity

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_daily.R
import com.pelrorix.module_daily.adapter.OutdoorAdapter
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_out_door.*

class DailyOutDoorActivity : BaseActivity() {
    //选中日期的毫秒级时间戳
    var selectTime: Long = 0
    lateinit var outdoorAdapter: OutdoorAdapter
    //loading 弹框
    var customProgressDialog: CustomProgressDialog? = null
    // Holds only the entries whose valid flag is set; it is rebuilt from each successful response
    // and handed to the adapter.
    lateinit var trendList: MutableList<TrendBean>
    private lateinit var userName: String
    private lateinit var token: String
    // Set in onSubscribe for the latest request, so each new request replaces it and onDestroy
    // disposes whichever was stored last.
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_out_door)
        initView()
    }

    private fun initView() {
        // The stored day is in milliseconds, with 0L as the default when nothing was stored.
        selectTime = SPUtil[this, "SELECTED_TIME", 0L] as Long
        userName = SPUtil[this, "USERNAME", ""] as String
        token = SPUtil[this, "TOKEN", ""] as String
        outdoor_back.setOnClickListener {
            finish()
        }
        dailyOutDoorChart.setTitle(getString(R.string.sunlight_exposure_time))
        outdoor_date_tv.text = TimeChangeUtil.stampToDate2(selectTime, getLanguage())
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        trendList = mutableListOf()
        outdoor_next_day.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            // One day in milliseconds is 24*60*60*1000 = 86,400,000, which fits in Int.
            getOutdoorData(24 * 60 * 60 * 1000)
        }
        outdoor_before_day.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getOutdoorData(-24 * 60 * 60 * 1000)
        }
        outdoorAdapter = OutdoorAdapter(this)
        outdoor_list.layoutManager = LinearLayoutManager(this)
        outdoor_list.adapter = outdoorAdapter
        // Offset 0 loads the stored day itself, and the dialog shown above covers this first
        // request.
        getOutdoorData(0)
    }

    private fun getOutdoorData(time: Int) {

        // The request sends seconds: a stored 1,700,000,000,000 ms plus offset 86,400,000 gives
        // 1,700,086,400.
        NetworkMethods.TrendChartGet(userName, "outside_time", (selectTime + time) / 1000, token, object : Observer<TrendChartBean> {
            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(t: TrendChartBean) {
                if (customProgressDialog != null) {
                    // Dismissal waits 500 ms after the response arrives, the same as on the error
                    // path.
                    Handler().postDelayed(Runnable {
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                when (t.ret) {
                    0 -> {
                        // selectTime changes only after ret 0, so a rejected request leaves the
                        // shown day and the stored value as they were.
                        selectTime += time
                        findViewById<TextView>(R.id.outdoor_date_tv).text = TimeChangeUtil.stampToDate2(selectTime, getLanguage())
                        SPUtil.put(this@DailyOutDoorActivity, "SELECTED_TIME", selectTime)
                        if (!t.data.isHasValidData) {
                            outdoor_no_data.visibility = View.VISIBLE
                            outdoor_list.visibility = View.GONE
                            // Clearing the chart's list before drawChart below makes the chart
                            // redraw empty instead of keeping the previous day's points.
                            dailyOutDoorChart.getDataList()!!.clear()
                        } else {
                            outdoor_no_data.visibility = View.GONE
                            outdoor_list.visibility = View.VISIBLE
                            dailyOutDoorChart.setDataList(t.data.autoCompletedTrendList)
                        }
                        dailyOutDoorChart.drawChart()
                        // The list shows trendList filtered by valid, while the chart above uses
                        // autoCompletedTrendList.
                        trendList = t.data.trendList!!.filter {
                            it.valid
                        }.toMutableList()
                        // A flag of 0 hides the arrow with INVISIBLE, which keeps its layout
                        // space; any other value shows it.
                        if (t.data.hasPreDay == 0) {
                            outdoor_before_day.visibility=View. INVISIBLE
                        } else {
                            outdoor_before_day.visibility=View. VISIBLE
                        }
                        if(t.data.hasNextDay==0){
                            outdoor_next_day.visibility=View. INVISIBLE
                        }else{
                            outdoor_next_day.visibility=View. VISIBLE
                        }
                        outdoorAdapter.dataList = trendList
                        outdoorAdapter.notifyDataSetChanged()
                    }
                    // Code 100003 goes to ToastTokenOverdue, while other non-zero codes show the
                    // server's msg.
                    100003 -> {
                        ToastTokenOverdue()
                    }
                    else -> Toast.makeText(this@DailyOutDoorActivity, t.msg, Toast.LENGTH_LONG).show()
                }
            }

            // A request failure leaves selectTime unchanged and shows a generic no-network toast.
            override fun onError(e: Throwable) {
                if (customProgressDialog != null) {
                    Handler().postDelayed(Runnable {
                        customProgressDialog!!.dismiss()
                    }, 500)
                }
                Toast.makeText(this@DailyOutDoorActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }

            override fun onComplete() {

            }
        })
    }

    // Disposing here, before super, stops further observer callbacks from reaching this activity's
    // views.
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
