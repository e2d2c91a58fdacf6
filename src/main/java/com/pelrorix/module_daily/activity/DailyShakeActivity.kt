/*
 * Loads reminder statistics for the stored user and selected time with one
 * NetworkMethods.TrendChartGet request, then shows the counts, a RemindTimesChart and a
 * ShakeAdapter list. onCreate runs initView first, which reads the user name, token, toggle state
 * and time from SPUtil, wires every listener, attaches the adapter and shows a progress dialog;
 * getRemindData relies on those values. A successful response fills the public list and count
 * fields and sets hasData. The toggle and the two tab buttons then reuse those cached lists to
 * switch between the smart and all data sets, or to the overlook list, without another request.
 */
package com.pelrorix.module_daily.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_daily.R
import com.pelrorix.module_daily.adapter.ShakeAdapter
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_network.Bean.TrendChartBean
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.ShakeDialog
import com.pelrorix.module_utils.CustomizeView.SmartDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.RemindTimesChart
import com.pelrorix.module_utils.utils.SPUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Registers this screen with ARouter under the given path, so it can be opened by route instead of
 * by class reference.
 */
@Route(path = "/daily/shake")
class DailyShakeActivity : BaseActivity() {
    /**
     * True while the near-work tab is selected. The toggle listener only swaps the adapter's list
     * while this is true, so the overlook tab keeps showing overList.
     */
    @JvmField
    public var isNearWork = true
    @JvmField
    public var shakeState = false
    /**
     * Counts copied from the response. The toggle decides which one remind_dis_data shows: the
     * Smart count when checked, the All count otherwise.
     */
    @JvmField
    public var nearWorkWarnAll = 0
    @JvmField
    public var nearWorkWarnSmart = 0
    /**
     * Set to true only when a response reports valid data, and never reset here. Until then, the
     * listeners only persist the toggle state and leave the views alone.
     */
    @JvmField
    public var hasData = false
    /**
     * Starts as an empty ArrayList in initView and is replaced from the response. The shake lists
     * feed the chart, the near lists feed the adapter on the near-work tab, and overList feeds it
     * on the overlook tab.
     */
    @JvmField
    public var overList: List<TrendBean>? = null
    @JvmField
    public var nearListSmart: List<TrendBean>? = null
    @JvmField
    public var shakeListSmart: List<TrendBean>? = null
    @JvmField
    public var shakeListAll: List<TrendBean>? = null
    @JvmField
    public var nearListAll: List<TrendBean>? = null
    /**
     * Read from SELECTED_TIME and sent after integer division by 1000, so a stored 1234567 is sent
     * as 1234.
     */
    private var selectTime: Long = 0
    /**
     * Assigned in initView. getRemindData reads it, so initView must run first or a lateinit
     * access error is thrown.
     */
    private lateinit var userName: String
    private lateinit var token: String
    private lateinit var shakeDialog: Dialog
    private lateinit var smartDialog: Dialog
    /**
     * Shown at the end of initView and dismissed 500 ms after either onNext or onError.
     */
    @JvmField
    public var customProgressDialog: CustomProgressDialog? = null
    private var dialog: Dialog? = null
    /**
     * Kept from onSubscribe so onDestroy can stop delivery of a response that arrives after the
     * screen closes.
     */
    private var disposable: Disposable? = null
    internal lateinit var shakeAdapter: ShakeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because every step there looks up views with
        // findViewById.
        setContentView(R.layout.activity_daily_shake)
        initView()
        getRemindData()
    }
    private fun getRemindData() {
        Log.e("getRemindData", selectTime.toString())
        // The request passes the user name, the fixed key "shakeView", the time divided by 1000
        // and the token. All results arrive through the observer below.
        NetworkMethods.TrendChartGet(userName, "shakeView", selectTime / 1000, token, object:Observer<TrendChartBean>{
            override fun onSubscribe(d: Disposable) {
                disposable = d
            }
            @SuppressLint("SetTextI18n")
            override fun onNext(t: TrendChartBean) {
                // Handler() binds to the calling thread's Looper, and the dismissal is delayed 500
                // ms.
                if (customProgressDialog != null) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            customProgressDialog!!.dismiss()
                        }
                    }, 500)
                }
                // A ret of 0 fills the screen, 100003 calls ToastTokenOverdue, and any other value
                // shows the server's msg as a toast.
                when (t.ret) {
                    0 -> {
                        val toggleButton = findViewById<ToggleButton>(R.id.toggle_smart_remind)
                        // If setting the toggle here fires its listener while hasData is still
                        // false, the listener only writes the same state back to
                        // INTELLIGENT_SHAKE_STATE.
                        toggleButton.isChecked = shakeState
                        // With no valid data, both counts read zero, the list is hidden behind
                        // remind_no_data, and the chart is cleared and redrawn. hasData keeps its
                        // previous value.
                        if (!t.data.isHasValidData) { //无数据
                            findViewById<TextView>(R.id.remind_dis_data).text = "0 " + getString(R.string.time)
                            findViewById<TextView>(R.id.remind_time_data).text = "0 " + getString(R.string.time)
                            findViewById<RecyclerView>(R.id.remind_data_list).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.remind_no_data).visibility = View.VISIBLE
                            findViewById<RemindTimesChart>(R.id.remindTimesChart).dataList!!.clear()
                            findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                        } else {
                            hasData = true
                            // This count is provisional: both branches below overwrite
                            // remind_dis_data with the count that matches the toggle.
                            findViewById<TextView>(R.id.remind_dis_data).text = t.data.nearWorkWarnAll.toString() + " " + getString(R.string.time)
                            findViewById<TextView>(R.id.remind_time_data).text = t.data.overLookWarn.toString() + " " + getString(R.string.time)
                            overList = t.data.overList
                            nearListSmart = t.data.nearListSmart
                            shakeListSmart = t.data.shakeListSmart
                            shakeListAll = t.data.shakeListAll
                            nearListAll = t.data.nearListAll
                            nearWorkWarnAll = t.data.nearWorkWarnAll
                            nearWorkWarnSmart = t.data.nearWorkWarnSmart
                            if (shakeState) {
                                // The toggle already matches shakeState from above, so this does
                                // not fire the listener.
                                toggleButton.isChecked = true
                                // Replaces the All count written above. For example, with
                                // nearWorkWarnAll 12 and nearWorkWarnSmart 5, the view shows "5 "
                                // followed by the time string.
                                findViewById<TextView>(R.id.remind_dis_data).text = nearWorkWarnSmart.toString() + " " + getString(R.string.time)
                                findViewById<RemindTimesChart>(R.id.remindTimesChart).dataList = shakeListSmart
                                // The near list is assigned whatever the current tab is.
                                shakeAdapter.dataList = nearListSmart
                                findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                            } else {
                                toggleButton.isChecked = false
                                findViewById<RemindTimesChart>(R.id.remindTimesChart).dataList = shakeListAll
                                findViewById<TextView>(R.id.remind_dis_data).text = nearWorkWarnAll.toString() + " " + getString(R.string.time)
                                shakeAdapter.dataList = nearListAll
                                findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                            }
                            findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                            // The adapter's list was only reassigned above, so this call is what
                            // makes the RecyclerView rebind its rows.
                            shakeAdapter.notifyDataSetChanged()
                        }
                    }
                    100003 -> {
                        ToastTokenOverdue()
                    }
                    else ->{
                        Toast.makeText(this@DailyShakeActivity, t.msg, Toast.LENGTH_LONG).show()
                    }

                }
            }

            // On failure, the cached lists, counts and hasData keep their previous values, and
            // only the dialog and a network toast are shown.
            override fun onError(e: Throwable) {
                if (customProgressDialog != null) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            customProgressDialog!!.dismiss()
                        }
                    }, 500)
                }
                Toast.makeText(this@DailyShakeActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }

            override fun onComplete() {
            }

        })
    }

    private fun initView() {
        // Values come from SPUtil with defaults. The casts on the toggle state and the time throw
        // ClassCastException if the stored value has a different type.
        userName = SPUtil.get(this, "USERNAME", "").toString()
        token = SPUtil.get(this, "TOKEN", "").toString()
        shakeState = SPUtil.get(this, "INTELLIGENT_SHAKE_STATE", false) as Boolean
        Log.e("shack_state", shakeState.toString())
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        // Both dialogs are created once here and only shown again by the icon clicks.
        shakeDialog = ShakeDialog.CreateShakeDialog(this)
        smartDialog = SmartDialog.CreateSmartDialog(this)
        findViewById<ImageView>(R.id.shake_dialog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                shakeDialog.show()
            }
        })
        findViewById<ImageView>(R.id.shake_smart_dialog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                smartDialog.show()
            }
        })
        findViewById<ImageView>(R.id.shake_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // With data, each change persists the choice and switches the count and chart to the
        // matching set. The list is switched only on the near-work tab. Without data, only the
        // preference is written, and getRemindData later reads it through shakeState on the next
        // launch.
        findViewById<ToggleButton>(R.id.toggle_smart_remind).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (hasData) {
                    if (isChecked) {
                        SPUtil.put(this@DailyShakeActivity, "INTELLIGENT_SHAKE_STATE", true)
                        findViewById<TextView>(R.id.remind_dis_data).text = nearWorkWarnSmart.toString() + getString(R.string.time)
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).dataList = shakeListSmart
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                        if (isNearWork) {
                            shakeAdapter.dataList = nearListSmart
                            shakeAdapter.notifyDataSetChanged()
                        }
                    } else {
                        SPUtil.put(this@DailyShakeActivity, "INTELLIGENT_SHAKE_STATE", false)
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).dataList = shakeListAll
                        findViewById<TextView>(R.id.remind_dis_data).text = nearWorkWarnAll.toString() + getString(R.string.time)
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                        if (isNearWork) {
                            shakeAdapter.dataList = nearListAll
                            shakeAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    if (isChecked) {
                        SPUtil.put(this@DailyShakeActivity, "INTELLIGENT_SHAKE_STATE", true)
                    } else {
                        SPUtil.put(this@DailyShakeActivity, "INTELLIGENT_SHAKE_STATE", false)
                    }
                }
            }


        })

        // Shows the near-work indicator and rebuilds the chart and list from the toggle's current
        // state. The adapter can therefore leave overList even if the toggle changed while the
        // overlook tab was active.
        findViewById<RelativeLayout>(R.id.nearwork_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<View>(R.id.remind_dis_select).visibility = View.VISIBLE
                findViewById<View>(R.id.remind_time_select).visibility = View.INVISIBLE
                isNearWork = true
                if (hasData) {
                    if (findViewById<ToggleButton>(R.id.toggle_smart_remind).isChecked) {
                        shakeAdapter.dataList = nearListSmart
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).dataList = shakeListSmart
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                        shakeAdapter.notifyDataSetChanged()
                    } else {
                        shakeAdapter.dataList = nearListAll
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).dataList = shakeListAll
                        findViewById<RemindTimesChart>(R.id.remindTimesChart).drawChart()
                        shakeAdapter.notifyDataSetChanged()
                    }
                }
            }

        })
        // Only the list switches to overList. The chart keeps its current smart or all data, and
        // the toggle can still redraw it on this tab.
        findViewById<RelativeLayout>(R.id.overlook_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isNearWork = false
                findViewById<View>(R.id.remind_dis_select).visibility = View.INVISIBLE
                findViewById<View>(R.id.remind_time_select).visibility = View.VISIBLE
                if (hasData) {
                    shakeAdapter.dataList = overList
                    shakeAdapter.notifyDataSetChanged()
                }
            }
        })
        // Created after the listeners are registered but before any click can run, so the
        // listeners' references to it are always initialized.
        shakeAdapter = ShakeAdapter(this)
        findViewById<RecyclerView>(R.id.remind_data_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.remind_data_list).adapter = shakeAdapter
        findViewById<RemindTimesChart>(R.id.remindTimesChart).setTitle(getString(R.string.time))
        // Empty lists replace the nulls before any response arrives.
        overList = ArrayList()
        nearListSmart = ArrayList()
        shakeListSmart = ArrayList()
        shakeListAll = ArrayList()
        nearListAll = ArrayList()
        // Shown last, once the views are ready. The request started in onCreate dismisses it on
        // success or failure.
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
    }

    /**
     * Disposing before super.onDestroy keeps onNext from touching views or showing toasts for a
     * destroyed activity.
     */
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
