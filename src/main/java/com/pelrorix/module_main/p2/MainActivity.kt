/*
 * Shows the home screen for one selected day: eye-use results fetched from the server, plus the
 * battery state of a Bluetooth LE device. onResume reads the stored day and calls HomeDataGet,
 * which restarts a two-minute refresh on the shared handler and sends the request. A successful
 * response moves selectTime to that day, stores it, and rebuilds the status and overview views; up
 * to three problem items slide in through handler messages 0, 1 and 2. initBattery draws the
 * battery label from values kept in SPUtil and runs again on EventBus events. onPause stops the
 * refresh and dot-animation chains, and onDestroy asks the BLE side to disconnect unless a "fresh"
 * relaunch replaces this activity.
 */
package com.pelrorix.module_main.p2

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import base.BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_main.R
import com.pelrorix.module_network.Bean.HomeDataGetBean
import com.pelrorix.module_network.NetworkMethods
import com.pelrorix.module_utils.CustomizeView.CustomDialog
import com.pelrorix.module_utils.CustomizeView.CustomProgressDialog
import com.pelrorix.module_utils.CustomizeView.MainEyeUseItem
import com.pelrorix.module_utils.CustomizeView.ReasonDialog
import com.pelrorix.module_utils.base.ActivityCollector
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil
import com.pelrorix.module_utils.utils.TimeChangeUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * ARouter resolves this path to the activity, so other modules can open it without a compile-time
 * reference to the class.
 */
@Route(path = "/main/main")
class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set in initDialog, which onCreate runs before any click can reach the main_question_mark
     * branch; showing it before then would throw UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog

    private var upload_app_dialog: CustomDialog? = null

    /**
     * These battery codes are compared with the stored "BATTERY_STATE" value in initBattery. A
     * stored value that matches none of them leaves the label as it was, apart from the
     * disconnected override.
     */
    private val BATTERY_STATE_FULL = 4
    private val BATTERY_STATE_CHARGE = 3
    private var BATTERY_STATE_NORMAL = 0
    private val BATTERY_STATE_LOW = 1
    /**
     * Compared with each problem item's mode in setItemData. A mode outside these four leaves the
     * item's icon and texts unchanged, and the item views are reused from one load to the next.
     */
    private val MODE_DIS = 1001
    private val MODE_ANGLE = 1002
    private val MODE_LUX = 1003
    private val MODE_READTIME = 1004
    /**
     * The charge-animation counter only grows. ele_animRunnable uses eleNum % 3 to pick how many
     * dots to show.
     */
    private var eleNum: Int = 0
    /**
     * Set true by the disconnect BluetoothMsg and false by BleDataEvent action 50. While it is
     * true, ele_animRunnable stops reposting itself on its next tick.
     */
    var isDisconnect = false//是否断开ble

    /**
     * Milliseconds. It stays 0 until onResume loads SELECTED_TIME, and a failed request never
     * changes it.
     */
    private var selectTime: Long = 0//选择的日期的时间戳，下一天，上一天使用

    /**
     * initDialog creates an unshown instance and nothing shown here sets the field back to null.
     * onResume therefore always finds it non-null and shows a new loading dialog whenever the
     * current one is not showing.
     */
    private var customProgressDialog: CustomProgressDialog? = null

    /**
     * v!! throws on a null view. The ids handled here are the ones registered in initView; problem
     * items get their own listeners in setItemData.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            // HAS_FIRSTDAILY defaults to true, so the guide opens until some other code stores
            // false. After that the report opens with key "dime" and DAILY_TIME 0, while a problem
            // item passes "time" and its start hour.
            R.id.main_dailyReport_img,
            R.id.health_title,
            -> {
                //是否是第一次打开每日报告
                val HAS_FIRSTDAILY = SPUtil.get(this, "HAS_FIRSTDAILY", true) as Boolean
                if (HAS_FIRSTDAILY) {
                    ARouter.getInstance().build("/guide/guideDaily").navigation()
                } else {
                    ARouter.getInstance().build("/daily/daily")
                            .withString("key", "dime")
                            .navigation()
                    SPUtil.put(this, "DAILY_TIME", 0)

                }


            }
            R.id.main_question_mark -> {
                dialog.show()

            }
            R.id.main_toolbox -> {
                ARouter.getInstance().build("/toolbox/toolbox").navigation()


            }
            R.id.main_left_menu -> {
                ARouter.getInstance().build("/setting/setting").navigation()
            }
            // The new day is one day of milliseconds (24*3600*1000 = 86,400,000) away from
            // selectTime. selectTime itself moves only when the response has ret 0, so a failed
            // load keeps the old day and its arrows.
            R.id.img_select_nextday -> {
                customProgressDialog = CustomProgressDialog.show(this, this.getString(R.string.loading));
                HomeDataGet(selectTime + 24 * 3600 * 1000)

            }
            R.id.img_select_yesterday -> {
                customProgressDialog = CustomProgressDialog.show(this, this.getString(R.string.loading));
                HomeDataGet(selectTime - 24 * 3600 * 1000)

            }
            // The two excellent tiles work as a pair: a tap resets the other tile to showData true
            // and flips this one. Starting with both true, a tap on lux makes lux false; a second
            // tap makes it true again.
            R.id.excellent_lux -> {
                excellent_time.setEyeUseShowData(true)
                excellent_lux.setEyeUseShowData(!excellent_lux.showData)


            }
            R.id.excellent_time -> {
                excellent_lux.setEyeUseShowData(true)
                excellent_time.setEyeUseShowData(!excellent_time.showData)

            }
            R.id.main_shake_setting ->{
                ARouter.getInstance().build("/daily/shake").navigation()

            }


        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)

        SPUtil.put(this, "HAS_FIRSTMAIN", false)
        val address = SPUtil.get(this, "ADDRESS", "") as String
        Log.e("onCreate", address)
        initView()
        initDialog()
        Log.e("curLocale", getLanguage())

    }

    /**
     * SELECTED_TIME is read again on every resume (default 0L). A day stored elsewhere while this
     * screen was hidden is shown here, and the label is set before the fetch and again when it
     * succeeds.
     */
    override fun onResume() {
        super.onResume()
        selectTime = SPUtil.get(this, "SELECTED_TIME", 0L) as Long

        tv_show_select_time.setText(TimeChangeUtil.stampToDate2(selectTime, getLanguage()))

        if (customProgressDialog != null) {
            if (!customProgressDialog!!.isShowing) {
                customProgressDialog = CustomProgressDialog.show(this, this.getString(R.string.loading))
            }
            Log.e("showLog", "111")

        }


        // This also restarts the 120-second refresh chain that onPause removed.
        HomeDataGet(selectTime)

        // onPause stopped the dot animation: the stored battery state starts it again.
        initBattery()

        // When there is no bleManager, or it reports no connection, the charging dots stop and the
        // default label replaces what initBattery wrote. initBattery covers only the non-null,
        // unconnected case itself.
        if (BluetoothLeService.bleManager != null) {
            if (!BluetoothLeService.IsBleConnect()) {
                handler.removeCallbacks(ele_animRunnable)
                main_battery_life.setText(R.string.default_battery_life)
            }
        } else {
            handler.removeCallbacks(ele_animRunnable)
            main_battery_life.setText(R.string.default_battery_life)
        }

    }

    /**
     * Raised by the first back press in exitBy2Click. A java.util.Timer thread lowers it again
     * after 2000 ms.
     */
    private var isExit: Boolean? = false
    /**
     * setIntent comes first so that onDestroy reads the new intent's "fresh" extra and skips the
     * disconnect request. The old activity stack is closed and a new MainActivity is started
     * before this one finishes.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        val fresh = intent!!.getBooleanExtra("fresh", false)
        Log.e("start2", fresh.toString())
        if (fresh) {
            Log.e("start2", fresh.toString())
            ActivityCollector.finishAll()
            intent2Activity(MainActivity::class.java)
            finish()

        }
    }

    /**
     * Callbacks are removed before super.onPause, so a hidden screen neither polls the server nor
     * animates; onResume starts both again. Pending item-animation messages 0 to 2 are not removed
     * here.
     */
    override fun onPause() {
        handler.removeCallbacks(refresh)
        handler.removeCallbacks(ele_animRunnable)

        super.onPause()
    }

    /**
     * It reads selectTime when it runs, so it refetches whichever day is current. HomeDataGet
     * posts it again each time, which keeps a 120-second loop going while the activity is resumed.
     */
    var refresh: Runnable = object : Runnable {
        override fun run() {
            HomeDataGet(selectTime)

        }

    }


    /**
     * This handler is created during activity construction on the main thread and is bound to that
     * looper. It carries the refresh loop, the battery dots, the delayed dialog dismissals, and
     * messages 0 to 2 that reveal problem items 1 to 3; any other message is ignored.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val animation: Animation
            when (msg!!.what) {
                0 -> {
                    animation = AnimationUtils.loadAnimation(
                        this@MainActivity,
                        R.anim.button_right_into
                    );
                    main_eye_use_item_1.startAnimation(animation);
                    main_eye_use_item_1.visibility = View.VISIBLE
                }

                1 -> {
                    animation =
                        AnimationUtils.loadAnimation(
                            this@MainActivity,
                            R.anim.button_right_into
                        );
                    main_eye_use_item_2.startAnimation(animation);
                    main_eye_use_item_2.visibility = View.VISIBLE

                }
                2 -> {
                    animation =
                        AnimationUtils.loadAnimation(
                            this@MainActivity,
                            R.anim.button_right_into
                        );
                    main_eye_use_item_3.visibility = View.VISIBLE
                    main_eye_use_item_3.startAnimation(animation);
                }

                else -> {

                }
            }
        }
    }

    /**
     * Takes milliseconds and sends seconds, so 86,400,000 becomes 86,400. Username and token come
     * from SPUtil with an empty default. Each call pushes the next refresh back to 120 s after the
     * latest request, whatever the response.
     */
    private fun HomeDataGet(time: Long) {
        // 两分钟后自动刷新
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, 120000L);
        Log.e("main", System.currentTimeMillis().toString())


        NetworkMethods.HomeDataGet(
            SPUtil.get(this@MainActivity, "USERNAME", "").toString()
            , time / 1000
            , SPUtil.get(this@MainActivity, "TOKEN", "").toString()
            , object : Observer<HomeDataGetBean> {
                override fun onSubscribe(d: Disposable) {

                }

                // The loading dialog is dismissed 500 ms later in every outcome. For a nonzero
                // ret, only the event or the toast follows; the views keep the previous day's
                // data.
                override fun onNext(t: HomeDataGetBean) {

                    if (customProgressDialog != null) {
                        handler.postDelayed(Runnable { customProgressDialog!!.dismiss() }, 500)
                    }
                    val ret = t.ret
                    if (ret != 0) {
                        // Code 100003 is posted to EventBus as an "ACTION_TOKEN_NOUSE"
                        // BluetoothMsg for other subscribers. This activity's own getMsgEvent
                        // receives it too and ignores it.
                        if (ret == 100003) {
                            EventBus.getDefault()
                                .post(BluetoothMsg("ACTION_TOKEN_NOUSE"))
                        } else {
                            if (customProgressDialog != null) {
                                handler.postDelayed(
                                    Runnable { customProgressDialog!!.dismiss() },
                                    500
                                )
                            }
                            Toast.makeText(
                                this@MainActivity,
                                t.msg,
                                Toast.LENGTH_LONG
                            ).show()


                        }

                    } else {
                        // The day is committed only here, in memory and in SELECTED_TIME, so the
                        // next resume and the next refresh load the same day.
                        selectTime = time
                        tv_show_select_time.setText(TimeChangeUtil.stampToDate2(time, getLanguage()))
                        SPUtil.put(this@MainActivity, "SELECTED_TIME", time)


                        val data = t.data
                        // The arrows are made INVISIBLE rather than GONE when the flag is 0, so
                        // the date label keeps its position; any nonzero flag shows them.
                        if (data.hasPreDay == 0) {
                            img_select_yesterday.visibility = View.INVISIBLE
                        } else {
                            img_select_yesterday.visibility = View.VISIBLE


                        }
                        if (data.hasNextDay == 0) {
                            img_select_nextday.visibility = View.INVISIBLE

                        } else {
                            img_select_nextday.visibility = View.VISIBLE


                        }

                        // lastUpdateTime is in seconds and is scaled to milliseconds for
                        // formatting; the !! throws if it is null. A value of 0 replaces that text
                        // with sync_no_data and hides the tip.
                        main_sync_time.setText(TimeChangeUtil.stampToDate(data.lastUpdateTime!!.toLong() * 1000, getLanguage()))
                        if (data.lastUpdateTime!!.toInt() == 0) {
                            main_sync_time_tip.visibility = View.GONE
                            main_sync_time.text = getString(R.string.sync_no_data)
                        } else {
                            main_sync_time_tip.visibility = View.VISIBLE


                        }

                        // data.state picks the status text and background image. -1 shows no_data
                        // over the excellent background, and a value outside -1 to 2 leaves the
                        // last ones in place.
                        when (data.state) {
                            -1 -> {

                                main_tv_use_eye_status.setText(R.string.no_data)

                                main_rl_has_background.setBackgroundResource(R.mipmap.excellent);


                            }
                            0 -> {

                                main_tv_use_eye_status.setText(R.string.excellent)

                                main_rl_has_background.setBackgroundResource(R.mipmap.excellent);


                            }
                            1 -> {

                                main_tv_use_eye_status.setText(R.string.good)

                                main_rl_has_background.setBackgroundResource(R.mipmap.good);


                            }

                            2 -> {


                                main_tv_use_eye_status.setText(R.string.bad)

                                main_rl_has_background.setBackgroundResource(R.mipmap.bad);


                            }


                        }


                        // Overviews -1 and 2 both show the no-data block and differ only in which
                        // header text is visible. Overview 0 shows the excellent summary with lux
                        // and minutes, and 1 hides everything and then reveals the problem items.
                        when (data.overview) {
                            -1 -> {
                                main_text.visibility = View.VISIBLE
                                main_text_one.visibility = View.INVISIBLE
                                main_today_important_no_data.visibility = View.VISIBLE
                                main_today_important_excellent.visibility = View.GONE
                                main_eye_use_item_1.visibility = View.GONE
                                main_eye_use_item_2.visibility = View.GONE
                                main_eye_use_item_3.visibility = View.GONE
                                main_today_status.visibility = View.GONE

                            }
                            0 -> {
                                main_today_important_no_data.visibility = View.GONE
                                main_today_important_excellent.visibility = View.VISIBLE
                                main_eye_use_item_1.visibility = View.GONE
                                main_eye_use_item_2.visibility = View.GONE
                                main_eye_use_item_3.visibility = View.GONE
                                main_today_status.visibility = View.VISIBLE
                                excellent_lux.setEyeUseData(data.lux.toString() + " lux")
                                excellent_time.setEyeUseData(data.readTime.toString() + " min")


                            }

                            1 -> {
                                main_today_important_no_data.visibility = View.GONE
                                main_today_important_excellent.visibility = View.GONE
                                main_eye_use_item_1.visibility = View.GONE
                                main_eye_use_item_2.visibility = View.GONE
                                main_eye_use_item_3.visibility = View.GONE
                                main_today_status.visibility = View.GONE

                                // problemList and each start and end time must be non-null, or the
                                // !! throws. Only the first three entries are used. With two
                                // entries, item 1 appears at once, item 2 after 500 ms, and item 3
                                // stays GONE.
                                if (data.problemList!!.size >= 1) {
                                    setItemData(
                                        main_eye_use_item_1,
                                        data.problemList!![0].mode,
                                        data.problemList!![0].startTime!!,
                                        data.problemList!![0].endTime!!
                                    )
                                    handler.sendEmptyMessage(0)


                                }
                                if (data.problemList!!.size >= 2) {
                                    setItemData(
                                        main_eye_use_item_2,
                                        data.problemList!![1].mode,
                                        data.problemList!![1].startTime!!,
                                        data.problemList!![1].endTime!!
                                    )


                                    handler.sendEmptyMessageDelayed(1, 500);

                                }
                                if (data.problemList!!.size >= 3) {
                                    setItemData(
                                        main_eye_use_item_3,
                                        data.problemList!![2].mode,
                                        data.problemList!![2].startTime!!,
                                        data.problemList!![2].endTime!!
                                    )



                                    handler.sendEmptyMessageDelayed(2, 1000);

                                }

                            }

                            2 -> {
                                main_text.visibility = View.INVISIBLE
                                main_text_one.visibility = View.VISIBLE
                                main_today_important_no_data.visibility = View.VISIBLE
                                main_today_important_excellent.visibility = View.GONE
                                main_eye_use_item_1.visibility = View.GONE
                                main_eye_use_item_2.visibility = View.GONE
                                main_eye_use_item_3.visibility = View.GONE
                                main_today_status.visibility = View.GONE

                            }

                        }


                    }
                }

                // The UI falls back to the no-data layout and shows a network toast. selectTime,
                // the arrows and the sync time are left as they were, and the refresh posted by
                // HomeDataGet retries after 120 s.
                override fun onError(e: Throwable) {

                    if (customProgressDialog != null) {
                        handler.postDelayed(Runnable { customProgressDialog!!.dismiss() }, 500)
                    }
                    main_tv_use_eye_status.setText(R.string.no_data)

                    main_rl_has_background.setBackgroundResource(R.mipmap.excellent);
                    main_today_important_no_data.visibility = View.VISIBLE
                    main_today_important_excellent.visibility = View.GONE
                    main_eye_use_item_1.visibility = View.GONE
                    main_eye_use_item_2.visibility = View.GONE
                    main_eye_use_item_3.visibility = View.GONE
                    main_today_status.visibility = View.GONE
                    Toast.makeText(
                        this@MainActivity,
                        getString(R.string.no_network_top),
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun onComplete() {

                }

            })
    }



    override fun onDestroy() {
        // Asks the BLE side to disconnect before this activity stops receiving events, unless a new
        // home replaces this one (a "fresh" intent or a configuration change) and keeps the link.
        if (!isChangingConfigurations && !intent.getBooleanExtra("fresh", false))
            EventBus.getDefault().post(BluetoothMsg(BluetoothLeService.ACTION_TO_DISCONNECT_BLE_DEVICE));//退出时断开连接
        // The disconnect request is posted before unregistering, and super.onDestroy runs last.
        EventBus.getDefault().unregister(this)

        super.onDestroy()

    }

    /**
     * Every clickable view routes to onClick here. selectTime is still 0 at this point, so the
     * date label shows timestamp 0 until onResume sets the stored day.
     */
    private fun initView() {
        main_dailyReport_img.setOnClickListener(this)
        main_question_mark.setOnClickListener(this)
        main_shake_setting.setOnClickListener(this)
        main_toolbox.setOnClickListener(this)
        main_left_menu.setOnClickListener(this)
        img_select_nextday.setOnClickListener(this)
        img_select_yesterday.setOnClickListener(this)
        excellent_time.setOnClickListener(this)
        excellent_lux.setOnClickListener(this)
        health_title.setOnClickListener(this)

        initBattery()
        tv_show_select_time.setText(TimeChangeUtil.stampToDate2(selectTime, getLanguage()))



    }

    /**
     * With nothing stored, the state defaults to BATTERY_STATE_CHARGE, so the dots start, and the
     * percent defaults to 0. For example, state 0 with percent 85 shows "85%". The text colour
     * changes only in the charge and low branches; the other branches keep the last colour set.
     */
    @SuppressLint("SetTextI18n")
    private fun initBattery() {
        val battery_state = SPUtil.get(
            this, "BATTERY_STATE",
            BATTERY_STATE_CHARGE
        ) as Int
        val battery_percent = SPUtil.get(
            this, "BATTERY_PERCENT",
            0
        ) as Int
        Log.e("initBattery", battery_state.toString() + "---" + battery_percent.toString())

        if (battery_state == BATTERY_STATE_FULL) {
            handler.removeCallbacks(ele_animRunnable)
            main_battery_life.setText(R.string.full_battery_life)


        } else if (battery_state == BATTERY_STATE_CHARGE) {
            // The dot animation starts after 1 s and then keeps itself going; a pending one is
            // dropped first, so repeated calls keep one chain.
            handler.removeCallbacks(ele_animRunnable)
            handler.postDelayed(ele_animRunnable, 1000)
            main_battery_life.setText(R.string.charge_battery_life)

            main_battery_life.setTextColor(Color.parseColor("#FFFFFF"))

        } else if (battery_state == BATTERY_STATE_NORMAL) {
            handler.removeCallbacks(ele_animRunnable)
            main_battery_life.setText(battery_percent.toString() + "%")

        } else if (battery_state == BATTERY_STATE_LOW) {
            handler.removeCallbacks(ele_animRunnable)
            main_battery_life.setText(R.string.low_battery_life)

            main_battery_life.setTextColor(Color.parseColor("#D0021B"))


        }
        // A BLE manager that exists but is not connected overrides every branch above with the
        // default label.
        if (BluetoothLeService.bleManager != null && !BluetoothLeService.IsBleConnect()) {
            handler.removeCallbacks(ele_animRunnable)
            main_battery_life.setText(R.string.default_battery_life)

        }
    }

    /**
     * Each run first posts itself again one second later, then advances the dots. eleNum 1, 2, 3
     * gives "..", "...", "." and the cycle repeats. The chain ends when isDisconnect is true at a
     * tick, or when removeCallbacks drops the pending post.
     */
    private var ele_animRunnable: Runnable = object : Runnable {

        override fun run() {
            if (!isDisconnect) {
                handler.postDelayed(this, 1000);
                eleNum++;
                when (eleNum % 3) {
                    0 -> main_battery_life.setText(getString(R.string.charge) + ".")
                    1 -> main_battery_life.setText(getString(R.string.charge) + "..")
                    else -> main_battery_life.setText(getString(R.string.charge) + "...")
                }
            }
        }
    }


    /**
     * Both dialogs are built once here. The progress dialog field may later be replaced by
     * instances returned from CustomProgressDialog.show.
     */
    private fun initDialog() {
        dialog = ReasonDialog.createDailyDialog(this)
        customProgressDialog = CustomProgressDialog(this)


    }


    /**
     * Runs on the main thread. Only the disconnect action is handled: it marks the link down and
     * redraws the battery label so the dots stop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: BluetoothMsg) {
        if (event.action == BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED) {
            isDisconnect = true
            initBattery()

        }
    }


    /**
     * Action 50 marks the link as up again and re-reads the stored battery values. initBattery
     * still shows the default label if the manager reports no connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BleDataEvent) {
        if (event.action == 50) {
            isDisconnect=false
            initBattery()

        }
    }


    /**
     * Times come in seconds and are formatted by stampToDateHM after scaling to milliseconds. Each
     * call replaces the item's click listener. Once the daily guide is done, the listener stores
     * the start hour from Date.hours in the default time zone, such as 14 for a 14:30 start.
     */
    fun setItemData(
        item: MainEyeUseItem,
        mode: Int,
        startTime: Long,
        endTime: Long
    ) {
        item.itemTime = TimeChangeUtil.stampToDateHM(startTime * 1000) + "-" + TimeChangeUtil.stampToDateHM(endTime * 1000)
        item.setOnClickListener(View.OnClickListener {
            val HAS_FIRSTDAILY = SPUtil.get(this, "HAS_FIRSTDAILY", true) as Boolean
            if (HAS_FIRSTDAILY) {
                ARouter.getInstance().build("/guide/guideDaily").navigation();
            } else {
                ARouter.getInstance().build("/daily/daily")
                        .withString("key", "time")
                        .navigation();
                SPUtil.put(this, "DAILY_TIME", Date(startTime * 1000).hours);
            }

        })
        when (mode) {
            MODE_DIS -> {
                item.setLeft_img(R.mipmap.distance)
                item.setTextRightReasonTitle(getString(R.string.eye_distance))
                item.setTextRightReason(getString(R.string.eye_distance_reason))

            }
            MODE_ANGLE -> {
                item.setLeft_img(R.mipmap.angle)

                item.setTextRightReasonTitle(getString(R.string.eye_angle))

                item.setTextRightReason(getString(R.string.eye_angle_reason))

            }
            MODE_LUX -> {
                item.setLeft_img(R.mipmap.illumination)
                item.setTextRightReasonTitle(getString(R.string.eye_lux))




                item.setTextRightReason(getString(R.string.eye_lux_reason))

            }
            MODE_READTIME -> {
                item.setLeft_img(R.mipmap.time)
                item.setTextRightReasonTitle(getString(R.string.eye_time))

                item.setTextRightReason(getString(R.string.eye_time_reason))

            }
        }

    }

    /**
     * Returns false for every key without calling super.onKeyDown. A back press only goes to the
     * two-press exit logic.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * Pressing twice within 2000 ms exits. Presses at 0 ms and 1500 ms close the GATT connection
     * if a manager exists, finish all collected activities and then end the process with
     * System.exit(0). A second press at 2500 ms only shows the toast again, and each first press
     * creates a new Timer.
     */
    private fun exitBy2Click() {
        if (!isExit!!) {
            isExit = true; // 准备退出
            Toast.makeText(this, R.string.exit_if_click_again, Toast.LENGTH_SHORT)
                .show();
            val task: TimerTask = object : TimerTask() {
                override fun run() {
                    isExit = false; // 取消退出
                }
            };
            Timer().schedule(task, 2000);
        } else {
            BluetoothLeService.bleManager?.closeBluetoothGatt()
            ActivityCollector.finishAll()
            finish()
            System.exit(0)
        }
    }


}
