/*
 * Shows one day's eye-use report. onCreate reads the stored day stamp, clears the HAS_FIRSTDAILY
 * flag and fetches that day through NetworkMethods.OnceDailyDataGet. A reply with ret 0 saves the
 * stamp back, updates the date and day arrows, stores the hourly list in dataList, fills the day
 * status from state, and calls initView to redraw the chart. The hour field is the selected index
 * into dataList, shared by the hour arrows, the chart listener and initReason, and must stay
 * between 0 and dataList.size - 1. The day arrows show a progress dialog and fetch the day
 * 86400000 ms earlier or later.
 */
package com.pelrorix.module_daily.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_daily.R
import com.pelrorix.module_network.Bean.OnceDailyGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.DailyDialog
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.chart.SingleView
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_daily_p1.*

@Route(path = "/daily/p1Daily")
class DailyP1Activity : BaseActivity() {

    // Index into dataList of the selected hour. It is reset to 0 on each successful fetch, and
    // initView sets it back to 0 when it is at or past the list size.
    var hour: Int = 0
    lateinit var dataList: List<TrendBean>
    var customProgressDialog: CustomProgressDialog? = null
    private var disposable: Disposable? = null
    lateinit var dailyDialog: Dialog

    // Day stamp in milliseconds. It is replaced only after a ret 0 reply, so a failed fetch keeps
    // the previous day, and both day arrows step from it.
    var selectTime: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_p1)
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        SPUtil.put(this, "HAS_FIRSTDAILY", false)
        dataList = ArrayList()
        init()
        getDailyData(selectTime)
    }

    private fun getDailyData(select_time: Long) {
        // The server takes seconds, so 1,600,000,000,000 ms is sent as 1,600,000,000.
        val time = select_time / 1000
        Log.e("dailytime", time.toString())
        NetworkMethods.OnceDailyDataGet(SPUtil.get(this, "USERNAME", "").toString(), SPUtil.get(this, "TOKEN", "").toString(),
                time, object : Observer<OnceDailyGetBean> {
            override fun onError(e: Throwable) {
                if (customProgressDialog != null) {
                    // The 500 ms delay reads the field when it runs, so it dismisses whichever
                    // dialog is stored at that moment.
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                    }, 500)

                }
                Toast.makeText(this@DailyP1Activity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }

            override fun onSubscribe(d: Disposable) {
                // Kept so onDestroy can dispose a request still in flight.
                disposable = d
            }

            override fun onNext(t: OnceDailyGetBean) {
                if (customProgressDialog != null) {
                    Handler().postDelayed({
                        customProgressDialog!!.dismiss()
                    }, 500)

                }
                when (t.ret) {
                    0 -> {
                        // Resets the selection so the new day opens at its first entry.
                        hour = 0
                        selectTime = select_time
                        SPUtil.put(this@DailyP1Activity, "SELECTED_TIME", selectTime)
                        tv_show_select_time.text = TimeChangeUtil.stampToDateMD(selectTime)
                        // A flag of 0 hides the arrow and any other value shows it. The same rule
                        // applies to hasPreDay below.
                        if (t.data.hasNextDay == 0) {
                            img_select_nextday.visibility = View.INVISIBLE
                        } else {
                            img_select_nextday.visibility = View.VISIBLE
                        }
                        if (t.data.hasPreDay == 0) {
                            img_select_yesterday.visibility = View.INVISIBLE
                        } else {
                            img_select_yesterday.visibility = View.VISIBLE
                        }
                        // A null list leaves the new day with no hourly entries.
                        if (t.data.list != null) {
                            dataList = t.data.list!!
                        } else {
                            dataList = ArrayList()
                        }
                        // Decoded once as the day-level reason shared by states 1 and 2.
                        val judgeReason = getJudgeReason(t.data.judgeReason)
                        Log.e("dailyState", t.data.state.toString())
                        Log.e("dailyState", t.data.judgeReason.toString())
                        // A state outside -1..2 leaves the previous day-status texts in place.
                        // State -1 clears the hour texts, but initView below refills them when the
                        // list is not empty.
                        when (t.data.state) {
                            -1 -> {
                                findViewById<TextView>(R.id.today_status).text = "无数据"
                                findViewById<TextView>(R.id.reason_text).text = "一整天都没有佩戴哦~"
                                findViewById<TextView>(R.id.advice_id).text = ""
                                findViewById<TextView>(R.id.eye_status).text = "无数据"

                                findViewById<TextView>(R.id.tv_show_select_hour).text = "无数据"

                            }
                            0 -> {
                                findViewById<TextView>(R.id.today_status).text = textImg("优    ", R.drawable.goodface)
                                findViewById<TextView>(R.id.reason_text).text = "哎哟，不错哦，用眼无问题。"
                            }
                            1 -> {
                                findViewById<TextView>(R.id.today_status).text = textImg("良    ", R.drawable.midface)
                                findViewById<TextView>(R.id.reason_text).text = textImg("$judgeReason ", R.drawable.exclamation)
                            }
                            2 -> {
                                findViewById<TextView>(R.id.today_status).text = textImg("差    ", R.drawable.badface)
                                findViewById<TextView>(R.id.reason_text).text = textImg("$judgeReason ", R.drawable.exclamation)
                            }

                        }
                        // Redraws the chart and the hour texts for the new dataList.
                        initView()
                    }
                    // Any other nonzero ret only shows the server message and leaves the screen
                    // unchanged.
                    100003 -> ToastTokenOverdue()
                    else -> Toast.makeText(this@DailyP1Activity, t.msg, Toast.LENGTH_LONG).show()
                }
            }

            override fun onComplete() {

            }

        })
    }

    private fun init() {
        // Created once and reused. The isShowing check keeps repeated taps from showing it again
        // while it is open.
        dailyDialog = DailyDialog.createDailyDialog(this)
        reason_img.setOnClickListener(View.OnClickListener {
            if (!dailyDialog.isShowing)
                dailyDialog.show()
        })
        turn_back.setOnClickListener(View.OnClickListener { finish() })

        findViewById<ImageView>(R.id.img_select_nextday).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this@DailyP1Activity, this@DailyP1Activity.getString(R.string.loading))
            getDailyData(selectTime + 86400000L)
        }
        findViewById<ImageView>(R.id.img_select_yesterday).setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this@DailyP1Activity, this@DailyP1Activity.getString(R.string.loading))
            getDailyData(selectTime - 86400000L)
        }

        // This first dialog is dismissed by the first onNext or onError of the fetch in onCreate.
        customProgressDialog = CustomProgressDialog.show(this@DailyP1Activity, this@DailyP1Activity.getString(R.string.loading))
        tv_show_select_time.text = TimeChangeUtil.stampToDateMD(selectTime)
        // Hides itself again when hour reaches 0, so the first entry is the lower end.
        img_select_before_hour.setOnClickListener(View.OnClickListener {
            hour -= 1
            img_select_next_hour.visibility = View.VISIBLE
            if (hour == 0) img_select_before_hour.visibility = View.INVISIBLE
            findViewById<SingleView>(R.id.daily_chart).setSelectIndex(hour)
            initReason()

        })

        // Hides at the last index: with 24 entries the arrow disappears at hour 23. Unlike the
        // previous arrow, the texts are updated before the chart selection moves.
        img_select_next_hour.setOnClickListener(View.OnClickListener {
            hour += 1
            img_select_before_hour.visibility = View.VISIBLE
            if (dataList.isNotEmpty()) {
                if (hour == dataList.size - 1) img_select_next_hour.visibility = View.INVISIBLE
            } else {
                img_select_next_hour.visibility = View.INVISIBLE
            }
            initReason()
            findViewById<SingleView>(R.id.daily_chart).setSelectIndex(hour)

        })
        // dataList is still empty here, so the chart is cleared and the hour arrows hidden until
        // data arrives.
        initView()
        // A tap on the chart sets hour to the tapped index. initView then reloads the list, checks
        // the index and updates the arrows and texts.
        findViewById<SingleView>(R.id.daily_chart).setListener(object : SingleView.getNumberListener {
            override fun getNumber(i: Int) {
                hour = i
                initView()

            }

        })
    }

    // With data, it shows both hour arrows and then hides the one at each end. A one-entry list at
    // hour 0 hides both. With no data, it clears the chart and hides the arrows, but leaves the
    // hour texts untouched.
    internal fun initView() {
        if (dataList.isNotEmpty()) {
            findViewById<SingleView>(R.id.daily_chart).setList(dataList)
            if (hour >= dataList.size) hour = 0
            findViewById<SingleView>(R.id.daily_chart).setSelectIndex(hour)
            img_select_next_hour.visibility = View.VISIBLE
            img_select_before_hour.visibility = View.VISIBLE
            if (dataList.isNotEmpty()) {
                if (hour == dataList.size - 1) img_select_next_hour.visibility = View.INVISIBLE
            } else {
                img_select_next_hour.visibility = View.INVISIBLE
            }
            if (hour == 0) img_select_before_hour.visibility = View.INVISIBLE
            initReason()
        } else {
            findViewById<SingleView>(R.id.daily_chart).setList(ArrayList())
            img_select_next_hour.visibility = View.INVISIBLE
            img_select_before_hour.visibility = View.INVISIBLE
        }
    }

    private fun initReason() {
        // Hour 9 shows "9:00 - 10:00". dataList[hour] below requires hour to be in range.
        tv_show_select_hour.text = "$hour:00 - ${hour + 1}:00"

        findViewById<TextView>(R.id.advice_id).text = dataList[hour].describe
        // A reason of 0 shows praise, -1 shows no data, and any other value shows the decoded
        // reasons followed by the icon.
        if (dataList[hour].judgeReason == 0) {
            findViewById<TextView>(R.id.eye_status).text = "棒！"
        } else if (dataList[hour].judgeReason == -1) {
            findViewById<TextView>(R.id.eye_status).text = "无数据"
        } else {
            findViewById<TextView>(R.id.eye_status).text =
                    textImg("${getJudgeReason(dataList[hour].judgeReason)} ", R.drawable.exclamation)
        }
    }


    // Reads bits 1, 4, 2, 0 and 3 in that order, and each bit that is set appends its label after
    // "、". For jr 6 (bits 1 and 2) the builder holds "、距离、角度", which becomes "用眼距离、角度".
    internal fun getJudgeReason(jr: Int): String {
        if (jr == -1) {
            return "无数据"
        }
        var reasString = StringBuilder()
        //距离
        if (((jr shr 1) and 1) == 1) {
            reasString.append("、距离")
        }
        //时长
        if (((jr shr 4) and 1) == 1) {
            reasString.append("、时长")
        }
        //角度
        if (((jr shr 2) and 1) == 1) {
            reasString.append("、角度")
        }
        //阅读光照
        if ((jr and 1) == 1) {
            reasString.append("、阅读光照")
        }
        //户外时长
        if (((jr shr 3) and 1) == 1) {
            reasString.append("、户外时长")
        }
        // Values 1, 8 and 9 use only bits 0 and 3, so the leading separator is simply dropped: 9
        // gives "阅读光照、户外时长". Every other value gets the prefix 用眼, and 0 gives just "用眼".
        if (jr == 1 || jr == 8 || jr == 9) {
            reasString = reasString.replace(0, 1, "")
        } else {
            reasString = reasString.replace(0, 1, "用眼")
        }
        return reasString.toString()
    }

    // Replaces the last character of text with a 20 dp square icon. Callers therefore end their
    // text with a space that the image covers.
    internal fun textImg(text: String, img: Int): SpannableString {
        val drawable = resources.getDrawable(img)

        val size = dip2px(this, 20f)
        drawable.setBounds(0, 0, size, size)

        val span = ImageSpan(drawable)

        val spannable = SpannableString(text)
        spannable.setSpan(span, spannable.length - 1, spannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 20 dp gives
        // 55.5, which becomes 55.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onDestroy() {
        // Stops a pending request so its callbacks do not touch the views after the activity is
        // gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
