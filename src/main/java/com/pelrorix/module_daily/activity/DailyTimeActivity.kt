/*
 * Shows a chart of read-time data for the time stored under SELECTED_TIME. On creation it reads
 * that time, the user name and the token from SPUtil, shows a loading dialog, and requests
 * TrendChartGet data for "read_time". The Observer callback closes the dialog after a short delay.
 * For ret 0 it fills dailyTimeChart and two summary texts from cardList, switching between the
 * no-data view and recent_context; other ret codes end in ToastTokenOverdue or a toast with the
 * server message. The Disposable received in onSubscribe is kept so that onDestroy can cancel the
 * request.
 */
package com.pelrorix.module_daily.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast

import base.BaseActivity

import com.pelrorix.module_daily.R
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_daily_time.*

class DailyTimeActivity : BaseActivity() {

    private lateinit var token: String
    // Stored in milliseconds in SPUtil and converted to whole seconds before the request.
    private var selectTime: Long = 0
    private lateinit var userName: String
    private var chartDataList: List<TrendBean>? = null
    var customProgressDialog:CustomProgressDialog? = null
    // Set in onSubscribe and disposed in onDestroy, so callbacks stop once the activity is gone.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_time)
        initView()
    }

    private fun initView() {
        // Missing keys fall back to 0L and empty strings; the casts assume the stored types match
        // these defaults.
        selectTime = SPUtil[this, "SELECTED_TIME", 0L] as Long
        userName = SPUtil[this, "USERNAME", ""] as String
        token = SPUtil[this, "TOKEN", ""] as String
        chartDataList = ArrayList()

        time_back.setOnClickListener {
            finish()
        }
        // The dialog is shown before the request starts, and both onNext and onError dismiss it.
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        getReadTimeData()
    }

    private fun getReadTimeData() {
        // Integer division drops the remainder, so 1,500,999 ms becomes 1500 s.
        val seconds = selectTime / 1000
        NetworkMethods.TrendChartGet(userName, "read_time", seconds, token, object : Observer<TrendChartBean> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(t: TrendChartBean) {
                //关闭正在进行动画
                if (customProgressDialog != null) {
                    // Dismissal is posted with a 500 ms delay rather than done at once.
                    Handler().postDelayed({customProgressDialog!!.dismiss()},500)
                }
                when (t.ret) {
                    0 -> {
                        // Without valid data the chart still gets the list but is flagged
                        // hasValidData=false, and the no-data view replaces recent_context.
                        if (!t.data.isHasValidData) {
                            time_no_data.visibility = View.VISIBLE
                            recent_context.visibility = View.GONE
                            dailyTimeChart.setDataList(t.data.autoCompletedTrendList)
                            dailyTimeChart.hasValidData=false
                        } else {
                            //设置有数据界面
                            Log.e("getReadTimeData", t.data.autoCompletedTrendList.toString())
                            time_no_data.visibility = View.GONE
                            recent_context.visibility = View.VISIBLE
                            dailyTimeChart.setDataList(t.data.autoCompletedTrendList)
                            dailyTimeChart.hasValidData=true
                            val res1: String = getString(R.string.daily_time_one)
                            // Uses the first card's date and value and the second card's value, so
                            // this branch expects cardList to hold at least two entries.
                            val txt1 = String.format(res1, t.data.cardList!![0].date, t.data.cardList!![0].value)
                            val res2: String = getString(R.string.daily_time_two)
                            val txt2 = String.format(res2, t.data.cardList!![1].value)
                            // The two-argument Html.fromHtml exists from API 24 (N), so older
                            // versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                recent_max_time.text = Html.fromHtml(txt1, Html.FROM_HTML_MODE_LEGACY)
                                recent_average_time.text = Html.fromHtml(txt2, Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                recent_max_time.text = Html.fromHtml(txt1);
                                recent_average_time.text = Html.fromHtml(txt2);
                            }
                        }
                        // Redraws the chart in both branches after its data and flag have changed.
                        dailyTimeChart.invalidate()
                    }
                    100003 -> {
                        // ret 100003 is handled apart from the other non-zero codes, which show
                        // the server's msg in a toast.
                        ToastTokenOverdue()
                    }
                    else -> {
                        Toast.makeText(this@DailyTimeActivity, t.msg, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onError(e: Throwable) {
                //关闭正在进行动画
                if (customProgressDialog != null) {
                    Handler().postDelayed({customProgressDialog!!.dismiss()},500)
                }
                Log.e("DailyTime", e.message)
                Toast.makeText(this@DailyTimeActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }

        })
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
