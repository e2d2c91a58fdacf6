/*
 * Shows the main screen for one selected day: two fragments are added into their containers, and
 * that day's home data is fetched from the server using the user name and token stored in SPUtil.
 * getMainData is the single loading path. It re-arms a two-minute refresh on the handler and
 * resets three warning counts. When the server returns code 0, it stores the new day, toggles the
 * previous/next-day arrows, saves the counts and posts a MainMsgEvent over EventBus. The selected
 * time persists in SPUtil, so onResume reloads the last viewed day, and onPause cancels the
 * pending refresh. A second back press within two seconds closes the BLE GATT, finishes all
 * activities and ends the process.
 */
package com.pelrorix.module_main.p1

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_main.MainMsgEvent
import com.pelrorix.module_main.R
import com.pelrorix.module_main.ShakeActivity
import com.pelrorix.module_network.Bean.HomeDataGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_main_p1.*
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

@Route(path = "/main/mainp1")
class MainP1Activity : BaseActivity() {
    private lateinit var mainFragment: MainFragment
    private lateinit var userChartFragment: UserChartFragment
    /**
     * Millisecond timestamp of the day on screen; it only changes after a successful fetch, so a
     * failed day switch stays on the previous day.
     */
    private var selectTime: Long = 0
    private var handler = Handler()
    /**
     * Reloads the current day; getMainData reposts it on every call, so while the screen is
     * resumed the data refreshes every two minutes.
     */
    var refresh = Runnable {
        getMainData(selectTime)
    }
    var customProgressDialog: CustomProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_p1)
        EventBus.getDefault().register(this)

        SPUtil.put(this, "HAS_FIRSTMAIN", false)
        initView()
    }

    @SuppressLint("CommitTransaction")
    private fun initView() {
        mainFragment = MainFragment()
        userChartFragment = UserChartFragment()
        fragmentManager.beginTransaction()
                .add(R.id.first, mainFragment)
                .add(R.id.second, userChartFragment)
                .commit()
        // Falls back to 0L when nothing has been saved yet; the cast expects the value to have
        // been stored as a Long.
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long
        tv_show_select_time.text = TimeChangeUtil.stampToDateMD(selectTime)
        main_left_menu.setOnClickListener {
            ARouter.getInstance()
                    .build("/setting/setting")
                    .navigation()
        }

        main_shake_setting.setOnClickListener {
        }
        img_select_nextday.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            // 86400000 ms is one day, e.g. 1,700,000,000,000 becomes 1,700,086,400,000; selectTime
            // itself moves only if the server answers with ret 0.
            getMainData(selectTime + 86400000)
        }
        img_select_yesterday.setOnClickListener {
            customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
            getMainData(selectTime - 86400000)
        }
        main_shake_setting.setOnClickListener {
            intent2Activity(ShakeActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        customProgressDialog = CustomProgressDialog.show(this, getString(R.string.loading))
        // Also runs right after onCreate, so the first load and every return to the screen go
        // through the same path.
        getMainData(selectTime)
    }

    override fun onPause() {
        // Stops the periodic reload while the screen is hidden; onResume restarts it through
        // getMainData.
        handler.removeCallbacks(refresh)
        super.onPause()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun getMainData(time: Long) {
        // Removing before posting keeps at most one pending refresh, so a manual day change
        // restarts the two-minute timer instead of stacking runs.
        handler.removeCallbacks(refresh)
        handler.postDelayed(refresh, 2 * 60 * 1000L)
        // The counts are cleared before the request, so they stay zero unless a successful
        // response stores new values.
        SPUtil.put(this, "OVER_LOOK_WARN_COUNT", 0)
        SPUtil.put(this, "NEAR_WORK_WARN_COUNT", 0)
        SPUtil.put(this, "NEAR_WORK_TRUE_COUNT", 0)
        val username = SPUtil.get(this, "USERNAME", "").toString()
        // The server takes seconds, e.g. 1,700,000,000,000 ms is sent as 1,700,000,000.
        val timeS = time / 1000
        Log.e("Main",
                username + "-----" + timeS)
        NetworkMethods.HomeP1DataGet(SPUtil.get(this, "USERNAME", "").toString(), timeS,
                SPUtil.get(this, "TOKEN", "").toString(), object : Observer<HomeDataGetBean> {
            override fun onNext(t: HomeDataGetBean) {
                if (null != customProgressDialog) {
                    // The dialog is dismissed half a second after the response arrives, not at
                    // once.
                    handler.postDelayed({ customProgressDialog!!.dismiss() }, 500)
                }
                when (t.ret) {
                    0 -> {
                        // Only here does the requested day become current and get persisted for
                        // the next onResume.
                        selectTime = time
                        tv_show_select_time.text = TimeChangeUtil.stampToDateMD(time)
                        SPUtil.put(this@MainP1Activity, "SELECTED_TIME", time)
                        // A zero flag hides the arrow; INVISIBLE keeps its layout space so the
                        // date text does not shift.
                        if (t.data.hasPreDay == 0) {
                            img_select_yesterday.visibility = View.INVISIBLE
                        } else {
                            img_select_yesterday.visibility = View.VISIBLE
                        }
                        if (t.data.hasNextDay == 0) {
                            img_select_nextday.visibility = View.INVISIBLE
                        } else {
                            img_select_nextday.visibility = View.VISIBLE
                        }
                        SPUtil.put(this@MainP1Activity, "OVER_LOOK_WARN_COUNT", t.data.overWarnCount)
                        SPUtil.put(this@MainP1Activity, "NEAR_WORK_WARN_COUNT", t.data.nearWarnCountAll)
                        SPUtil.put(this@MainP1Activity, "NEAR_WORK_TRUE_COUNT", t.data.nearWarnCountSmart)
                        EventBus.getDefault().post(MainMsgEvent(t.data, MainMsgEvent.FLASH_DATA))
                    }
                    100003 -> {
                        // Return code 100003 is passed on as an ACTION_TOKEN_NOUSE BluetoothMsg
                        // for whichever EventBus subscriber handles it.
                        EventBus.getDefault().post(BluetoothMsg("ACTION_TOKEN_NOUSE"))
                    }
                    else -> {
                        if (null != customProgressDialog) {
                            handler.postDelayed({ customProgressDialog!!.dismiss() }, 500)
                        }
                        Toast.makeText(this@MainP1Activity, t.msg, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {
                if (null != customProgressDialog) {
                    handler.postDelayed({ customProgressDialog!!.dismiss() }, 500)
                }
                Toast.makeText(this@MainP1Activity, getString(R.string.no_network_top), Toast.LENGTH_LONG)
                        .show()
            }

            override fun onComplete() {

            }

        })
    }


    /**
     * True for two seconds after the first back press; a Timer thread sets it back to false.
     */
    private var isExit:Boolean? = false //是否退出
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //判断按下的返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()//双击退出
        }
        // False is returned for every key, including back.
        return false
    }

    private fun exitBy2Click() {
        if(!isExit!!) {
            isExit = true
            Toast.makeText(this,R.string.exit_if_click_again, Toast.LENGTH_SHORT).show()
            Timer().schedule(object :TimerTask(){
                override fun run() {
                    isExit = false

                }

            }, 2000)

        } else {
            // Second press inside the window: this requires bleManager to be non-null, then all
            // collected activities finish and the process is terminated.
            BluetoothLeService.bleManager!!.closeBluetoothGatt()
            ActivityCollector.finishAll()

            finish()
            System.exit(0)
        }

    }

}
