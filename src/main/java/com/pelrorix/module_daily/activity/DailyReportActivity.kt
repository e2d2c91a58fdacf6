/*
 * Shows one day's daily report and lets the user step one day forward or back. Each resume reads
 * the stored day, adds two fragments to the same container with one hidden, wires the controls and
 * requests that day's data. A successful reply becomes the new day, is saved, updates the date and
 * arrow visibility, and is posted on EventBus as a DailyMsgEvent. Each pause removes both
 * fragments, so the next resume builds fresh ones.
 */
package com.pelrorix.module_daily.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.pelrorix.module_daily.R
import com.pelrorix.module_daily.other.DailyDimensionFragment
import com.pelrorix.module_daily.other.DailyMsgEvent
import com.pelrorix.module_daily.other.DailyTimeFragment
import com.pelrorix.module_network.Bean.DailyDataBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.HealthEyeUseTipsDialog
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

@Route(path = "/daily/daily")
class DailyReportActivity : BaseActivity() {
    /**
     * The fragment manager and transaction are reassigned before each use, and each transaction is
     * committed in the same method.
     */
    private lateinit var fm: FragmentManager
    private lateinit var transaction: FragmentTransaction
    private lateinit var dimeFragment: DailyDimensionFragment
    private lateinit var timeFragment: DailyTimeFragment
    /**
     * Initial value comes from the launch extra; afterwards the tab listeners flip it. It always
     * matches which of the two fragments is shown.
     */
    private var isDime: Boolean = true
    private lateinit var type: String
    var customProgressDialog: CustomProgressDialog? = null
    /**
     * Holds only the latest request's subscription, because each onSubscribe overwrites it.
     * onDestroy disposes only that one.
     */
    private var disposable: Disposable? = null
    /**
     * Day shown, in epoch milliseconds. It changes only after a request succeeds, so a failed step
     * leaves the previous day on screen.
     */
    var selectTime: Long = 0
    lateinit var dialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_report)
        SPUtil.put(this, "HAS_FIRSTDAILY", false)
        if (intent.getStringExtra("key") != null) {
            // Only the value "time" opens the time tab first. Any other value, or no extra, opens
            // the dimension tab.
            type = intent.getStringExtra("key")
            isDime = type != "time"
        } else {
            isDime = true
        }
    }

    @SuppressLint("ResourceAsColor", "CommitTransaction")
    private fun initView() {
        val dailyDate = findViewById<TextView>(R.id.daily_date_tv)
        dailyDate.text = TimeChangeUtil.stampToDate2(selectTime, language)

        findViewById<TextView>(R.id.time_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clicking the tab that is already selected does nothing; isDime tracks which
                // fragment is showing.
                if (isDime) {
                    fm = fragmentManager
                    transaction = fm.beginTransaction()
                    findViewById<TextView>(R.id.time_button).setBackgroundResource(R.drawable.choose_right_button_select)
                    findViewById<TextView>(R.id.time_button).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.dime_button).setBackgroundResource(R.drawable.choose_left_button_up)
                    findViewById<TextView>(R.id.dime_button).setTextColor(resources.getColor(R.color.chosen_color_green))
                    transaction.show(timeFragment)
                    transaction.hide(dimeFragment)
                    isDime = false
                    transaction.commit()
                }
            }
        })
        findViewById<TextView>(R.id.dime_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!isDime) {
                    fm = fragmentManager
                    transaction = fm.beginTransaction()
                    findViewById<TextView>(R.id.dime_button).setBackgroundResource(R.drawable.choose_left_button_select)
                    findViewById<TextView>(R.id.dime_button).setTextColor(Color.WHITE)
                    findViewById<TextView>(R.id.time_button).setBackgroundResource(R.drawable.choose_right_button_up)
                    findViewById<TextView>(R.id.time_button).setTextColor(resources.getColor(R.color.chosen_color_green))
                    transaction.hide(timeFragment)
                    transaction.show(dimeFragment)
                    isDime = true
                    transaction.commit()
                }
            }
        })

        // Built once per initView call and only shown here.
        dialog = HealthEyeUseTipsDialog.createDailyDialog(this)
        //弹出用眼建议
        findViewById<ImageView>(R.id.daily_show_dialog).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.show()
            }
        })
        findViewById<ImageView>(R.id.daily_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<ImageView>(R.id.daily_next_day).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                customProgressDialog = CustomProgressDialog.show(this@DailyReportActivity, getString(R.string.loading))
                // One day is 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an Int before
                // being added to the Long. The request is sent with the shifted time, but
                // selectTime is not changed until the reply returns ret 0.
                getDailyData(selectTime + 24 * 3600 * 1000)
            }
        })
        findViewById<ImageView>(R.id.daily_before_day).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                customProgressDialog = CustomProgressDialog.show(this@DailyReportActivity, getString(R.string.loading))
                getDailyData(selectTime - 24 * 3600 * 1000)
            }
        })
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        getDailyData(selectTime)
    }

    /**
     * Reads the user name and token from preferences, with an empty string as the default. The
     * result arrives through the Observer callbacks below.
     */
    private fun getDailyData(time: Long) {
        NetworkMethods.DailyDataGet(SPUtil.get(this, "USERNAME", "").toString(),
                SPUtil.get(this, "TOKEN", "").toString(),
                time / 1000, object : Observer<DailyDataBean> {
            override fun onNext(t: DailyDataBean) {
                if (customProgressDialog != null) {
                    val handler = Handler()
                    // The progress dialog closes half a second after the reply arrives, whatever
                    // ret is.
                    handler.postDelayed(Runnable { customProgressDialog!!.dismiss() }, 500)
                }
                // ret 0 is success and 100003 goes to ToastTokenOverdue. Any other code shows the
                // server's msg text.
                when (t.ret) {
                    0 -> {
                        selectTime = time
                        // Saved so that onResume shows this same day again after the activity is
                        // paused or reopened.
                        SPUtil.put(this@DailyReportActivity, "SELECTED_TIME", selectTime)
                        val dailyDate = findViewById<TextView>(R.id.daily_date_tv)
                        dailyDate.text = TimeChangeUtil.stampToDate2(selectTime, language)
                        if (t.getData().hasNextDay == 0) {
                            val next = findViewById<ImageView>(R.id.daily_next_day)
                            // INVISIBLE rather than GONE keeps the arrow's space, so the date text
                            // does not shift when an end of the range is reached.
                            next.visibility = View.INVISIBLE
                        } else {
                            val next = findViewById<ImageView>(R.id.daily_next_day)
                            next.visibility = View.VISIBLE
                        }
                        if (t.getData().hasPreDay == 0) {
                            val before = findViewById<ImageView>(R.id.daily_before_day)
                            before.visibility = View.INVISIBLE
                        } else {
                            val before = findViewById<ImageView>(R.id.daily_before_day)
                            before.visibility = View.VISIBLE
                        }
                        // The day's data is handed off only through this event, to any EventBus
                        // subscriber of DailyMsgEvent.
                        EventBus.getDefault().post(DailyMsgEvent(t.getData(), DailyMsgEvent.FLASH_DATA))
                    }
                    100003 -> {
                        ToastTokenOverdue()
                    }
                    else -> {
                        Toast.makeText(this@DailyReportActivity, t.msg, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // A network or parse failure shows a generic no-network toast and leaves selectTime
            // and the arrows unchanged.
            override fun onError(e: Throwable) {
                if (customProgressDialog != null) {
                    val handler = Handler()
                    handler.postDelayed(Runnable { customProgressDialog!!.dismiss() }, 500)
                }
                Toast.makeText(this@DailyReportActivity, getString(R.string.no_network_top), Toast.LENGTH_LONG).show()
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }
        })
    }

    /**
     * Creates new instances each time and adds both to daily_context, then hides whichever one
     * isDime does not select. The button styling here must match what the tab listeners set.
     */
    private fun setDefaultFragment() {
        fm = fragmentManager
        transaction = fm.beginTransaction()
        dimeFragment = DailyDimensionFragment()
        timeFragment = DailyTimeFragment()
        transaction.add(R.id.daily_context, dimeFragment)
        transaction.add(R.id.daily_context, timeFragment)
        if (!isDime) {
            transaction.hide(dimeFragment)
            findViewById<TextView>(R.id.time_button).setBackgroundResource(R.drawable.choose_right_button_select)
            findViewById<TextView>(R.id.time_button).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.dime_button).setBackgroundResource(R.drawable.choose_left_button_up)
            findViewById<TextView>(R.id.dime_button).setTextColor(resources.getColor(R.color.chosen_color_green))
        } else {
            transaction.hide(timeFragment)
        }
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        // The stored day is 0L if nothing was saved yet. It is read before initView, which uses it
        // for the date label and the first request.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        setDefaultFragment()
        initView()
    }

    /**
     * Removing both fragments here keeps the next onResume from stacking another pair in the same
     * container.
     */
    override fun onPause() {
        super.onPause()
        fm = fragmentManager
        transaction = fm.beginTransaction()
        transaction.remove(dimeFragment)
        transaction.remove(timeFragment)
        transaction.commit()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Cancels the latest pending request so its callbacks do not touch views after
        // destruction.
        disposable?.dispose()
        super.onDestroy()
    }
}
