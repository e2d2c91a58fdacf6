/*
 * Drives the main screen: a risk index that first shows about two seconds of rolling random
 * numbers, four usage-metric rows that each toggle a detail line, help dialogs, route navigation
 * and a battery bar. Readings arrive through EventBus subscribers running on the main thread:
 * MainMsgEvent replaces data and rewrites the rows, BleDataEvent and BluetoothMsg update the
 * battery views. The four row flags, data, eleNum and isDisconnect are shared between the click
 * handler, the subscribers and the posted runnables. One Handler runs both the number rolling and
 * the charging animation. Views are set up in onViewCreated before registering, and onDestroyView
 * unregisters and clears every posted task.
 */
package com.pelrorix.module_main.p1

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.Fragment
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_main.MainMsgEvent
import com.pelrorix.module_main.R
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.TipTextDialog
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil

import kotlinx.android.synthetic.main.main_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragment is its own click listener, so every view wired in initView is handled by onClick,
 * which picks the branch by view id.
 */
class MainFragment : Fragment(), View.OnClickListener {

    /**
     * Filled only by getMsgEvent when data is valid, as HTML whose value is colored by a
     * threshold; Html.fromHtml turns it into the row text.
     */
    var rangeString: String? = null                                     //用于暂存近眼用眼平均距离
    var lightString: String? = null                                     //用于暂存近眼平均光照强度
    var timeCloseString: String? = null                                 //用于暂存近眼用眼总时长
    var totleTimeString: String? = null                                 //用于暂存户外日照总时长

    /**
     * The four row-selection flags: each onClick row branch clears the other three and toggles its
     * own, so at most one is true. A true flag means that row's detail line is open, and
     * getMsgEvent refreshes the open one.
     */
    var totle_time = false
    var light = false
    var time_close = false
    var range = false

    /**
     * Raised by one per charging frame. A frame shows (eleNum % 11) * 10, so the bar steps 0, 10,
     * … 100 and then back to 0. It is never reset, so a restarted animation resumes mid-cycle.
     */
    var eleNum = 0                                                      //电量动画的计数
    /**
     * Starts at the list size in onCreate. Each rolling frame adds one and uses the remainder by
     * the list size as the index.
     */
    private var mTextCount = 0                                          //跳动数字中数字的个数
    /**
     * Set by the disconnect event and cleared by every initBattery call. While it is true,
     * ele_animRunnable neither draws nor reposts itself.
     */
    private var isDisconnect = false                                    //当前是否是断连
    private var isMoving = false                                        //数字是否在跳动

    /* 电池状态 */
    private val BATTERY_STATE_CHARGE = 3                                //充电
    /**
     * Compared against the stored BATTERY_STATE value in initBattery. A stored value matching none
     * of them leaves the battery views as they were, apart from the connection check at the end.
     */
    private val BATTERY_STATE_FULL = 4                                  //电池满电
    private var BATTERY_STATE_NORMAL = 0                                //普通
    private val BATTERY_STATE_LOW = 1                                   //欠压

    /* 文本 */
    private lateinit var txtIndex: String                               //疲劳指数
    /**
     * Assigned in onViewCreated and read only when a help dialog is first created from onClick.
     */
    private lateinit var txtClose: String                               //过近用眼
    private lateinit var txtOutside:String                              //户外日照
    /**
     * Built once in onCreate; the rolling text cycles through it.
     */
    private var mList: MutableList<String>? = null                      //用于显示数字滚动部分的随机数字

    /* dialog */
    private var tipIndexDialog: Dialog? = null
    /**
     * Each dialog is created on the first click of its question icon and then reused, keeping the
     * activity it was created with.
     */
    private var tipCloseDialog: Dialog? = null
    private var tipOutsideDialog: Dialog? = null

    //用于存放Main界面信息
    var data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored address is only logged here; it defaults to an empty string when nothing is
        // stored.
        val address = SPUtil.get(activity, "ADDRESS", "") as String
        Log.e("onCreate", address)

        // 初始化随机数
        mList = ArrayList()
        // Thirty entries, each Math.random() * 100 truncated to an Int, so the strings range from
        // "0" to "99".
        for (i in 0..29) {
            mList!!.add((Math.random() * 100).toInt().toString() + "")
        }
        // With 30 items the counter starts at 30. The first frame raises it to 31 and shows index
        // 31 % 30 = 1.
        mTextCount = mList!!.size
    }

    /**
     *  创建view
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        // Inflates without attaching, because the framework adds the returned view to the
        // container itself.
        return inflater!!.inflate(R.layout.main_fragment, container, false)
    }

    /**
     *  view创建完成后，进行的设置
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the help texts are assigned. That is fine because it only wires listeners
        // and reads network and battery state.
        initView()

        txtIndex = "“近视风险指数”会因为近距离用眼而增加，会因为接触较高强度日照而减少,数值越高,风险越大。"
        txtClose = "云夹将60cm以内的用眼视为近距离用眼。"
        txtOutside = "较高强度的日照能有效防控近视眼。"

        // Must be true before moving first runs, or the runnable posts no further frames.
        isMoving = true
        // During the intro the rolling view replaces the real index. The delayed task below swaps
        // them back.
        autoTextView_id.visibility = View.VISIBLE
        tv_fatigue_number.visibility = View.INVISIBLE
        // Runs the first frame at once. It reposts itself every 100 ms while isMoving holds, so
        // about 22 frames are shown.
        handler.post(moving)

        // After 2200 ms this clears isMoving, so moving stops reposting, and it shows the real
        // index again.
        handler.postDelayed(object :  Runnable{
            override fun run() {
                isMoving = false
                autoTextView_id.visibility = View.INVISIBLE
                tv_fatigue_number.visibility = View.VISIBLE
            }

        }, 2200)
        // Registered after the views are set up, because the subscribers write to those views on
        // the main thread. Unregistered in onDestroyView.
        EventBus.getDefault().register(this)

    }

    /**
     * 用于控制数字的跳动
     */
    private var moving: Runnable = object :Runnable {

        override fun run() {

            autoTextView_id.previous()
            mTextCount += 1
            // Once the counter reaches Int.MAX_VALUE it is set back to the list size. The next
            // increment therefore cannot wrap to a negative number, which would give a negative
            // index.
            if(mTextCount>= Integer.MAX_VALUE){
                mTextCount = mList!!.size
            }
            // The remainder keeps the index inside the list. For example, a counter of 31 with 30
            // items shows item 1.
            autoTextView_id.text = mList!![mTextCount % mList!!.size]

            // A list with one item, or a cleared isMoving, ends the chain after this frame.
            if (mList!!.size > 1 && isMoving) {
                handler.postDelayed(this, 100)
            }

        }
    }

    /**
     * 用于初始化控制显示界面
     */
    private fun initView() {

        use_eye_info_totle_time_layout.setOnClickListener(this)         //户外日照总时长
        use_eye_info_mean_light_layout.setOnClickListener(this)         //近眼平均光照强度
        use_eye_info_mean_range_layout.setOnClickListener(this)         //近眼平均用眼距离
        use_eye_info_totle_time_close_layout.setOnClickListener(this)   //近眼用眼总时长
        question_close_eye.setOnClickListener(this)                     //过近用眼（？）
        question_fatigue_index.setOnClickListener(this)                 //近视风险指数（？）
        question_outside_sunshine.setOnClickListener(this)              //户外日照（？）
        tips_layout.setOnClickListener(this)                            //工具箱

        daily_icon.setOnClickListener(this)

        /* 网络不可用时，直接显示指数 */
        if (!isOpenNetwork()) {
            autoTextView_id.visibility = View.INVISIBLE
            tv_fatigue_number.visibility = View.VISIBLE
        }

        // Shows the battery state that was stored before the view existed.
        initBattery()
    }

    /**
     * 判断网络是否可用
     */
    @SuppressLint("MissingPermission")
    private fun isOpenNetwork(): Boolean {
        val connManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null activeNetworkInfo means there is no active network, which counts as offline.
        return if (connManager.activeNetworkInfo != null) {
            connManager.activeNetworkInfo.isAvailable
        } else {
            false
        }
    }


    /**
     * 当点击事件产生时，与之对应的效果产生
     */
    override fun onClick(v: View?) {

        // Ids not listed in any branch fall through and do nothing.
        when (v!!.id) {
            // The four row branches share one pattern. Each clears the other flags, then either
            // closes its own open detail and shows the index again, or fills tv_info_title from
            // data and shows the suggestion instead of the index. Each then whitens the other
            // three rows.
            R.id.use_eye_info_totle_time_layout -> {
                range = false
                light = false
                time_close = false
                // textImg puts the icon over character 0, which is why each suggestion text begins
                // with a space.
                tv_suggest.text = textImg(" 建议户外活动时间总时长大于180min", R.drawable.light_tips)
                // A second click on the same row closes its detail and brings back the index and
                // title.
                if (totle_time) {                                                   //显示界面为 户外日照总时长
                    totle_time = false
                    tv_info_title.visibility = View.GONE
                    tv_fatigue_number.visibility = View.VISIBLE
                    main_fragment_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.INVISIBLE
                    use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)
                } else {                                                            //显示界面 非户外日照总时长
                    // Without valid data the line shows "无数据" instead of the value.
                    if(data.isHasValidData) {
                        tv_info_title.text = "户外日照总时长：" + data.outsideTime + " min"
                    } else {
                        tv_info_title.text = "户外日照总时长：" + "无数据"
                    }
                    totle_time = true
                    autoTextView_id.visibility = View.GONE
                    tv_fatigue_number.visibility = View.GONE
                    tv_info_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.VISIBLE

                    // INVISIBLE keeps the title's layout space, so the rows below do not move
                    // while a detail is open.
                    main_fragment_title.visibility = View.INVISIBLE
                    use_eye_info_totle_time_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }

                //恢复默认显示
                use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)

            }
            R.id.use_eye_info_mean_light_layout -> {
                                                                                    //提示栏   建议阅读光照在200lux以上
                tv_suggest.text = textImg(" 建议阅读光照在200lux以上",R.drawable.light_tips)
                // The light branch clears the line first. The open path below sets it again, and
                // the close path hides it.
                tv_info_title.text = ""
                totle_time = false
                range = false
                time_close = false
                if (light) {                                                         //显示界面为 光照强度
                    light = false
                    tv_info_title.visibility = View.GONE
                    tv_fatigue_number.visibility = View.VISIBLE
                    main_fragment_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.INVISIBLE
                    use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                } else {                                                            //显示界面为 非光照强度
                    if(data.isHasValidData) {
                        tv_info_title.text = "近距离用眼平均光照：" + data.lux + " lux"
                    } else {
                        tv_info_title.text =   "近距离用眼平均光照：" + "无数据"
                    }
                    light = true
                    autoTextView_id.visibility = View.GONE
                    tv_fatigue_number.visibility = View.GONE
                    tv_info_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.VISIBLE
                    main_fragment_title.visibility = View.INVISIBLE
                    use_eye_info_mean_light_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }

                //恢复默认显示
                use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)

            }
            R.id.use_eye_info_mean_range_layout -> {
                                                                                  // 建议用眼距离大于30cm
                tv_suggest.text = textImg(" 建议用眼距离大于30cm", R.drawable.light_tips)
                totle_time = false
                light = false
                time_close = false
                if (range) {                                                       //显示界面为 近眼平均距离
                    range = false
                    tv_info_title.visibility = View.GONE
                    tv_fatigue_number.visibility = View.VISIBLE
                    main_fragment_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.INVISIBLE
                    use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                } else {                                                                              //显示界面为 非近眼平均距离
                    if(data.isHasValidData) {
                        tv_info_title.text = "近距离用眼平均距离：" + data.dis + " cm"
                    }else {
                        tv_info_title.text = "近距离用眼平均距离：" + "无数据"
                    }
                    range = true
                    autoTextView_id.visibility = View.GONE
                    tv_fatigue_number.visibility = View.GONE
                    tv_info_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.VISIBLE
                    main_fragment_title.visibility = View.INVISIBLE
                    use_eye_info_mean_range_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }


                //恢复默认显示
                use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)

            }
            R.id.use_eye_info_totle_time_close_layout -> {
                                                                                        // 建议用眼总时长小于180min
                tv_suggest.text = textImg(" 建议用眼总时长小于180min", R.drawable.light_tips)
                light = false
                totle_time = false
                range = false
                // Same toggle as the other rows. Here the flag is cleared after the views change
                // rather than before, which has no effect on the result.
                if (time_close) {                                                          //显示界面为 近眼总时长
                    tv_info_title.visibility = View.GONE
                    tv_fatigue_number.visibility = View.VISIBLE
                    time_close = false
                    main_fragment_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.INVISIBLE
                    use_eye_info_totle_time_close_layout.setBackgroundColor(Color.WHITE)
                } else {
                    if(data.isHasValidData) {
                        tv_info_title.text = "近距离用眼总时长：" + data.readTime + " min"
                    } else {
                        tv_info_title.text = "近距离用眼总时长：" + "无数据"
                    }

                    time_close = true
                    autoTextView_id.visibility = View.GONE
                    tv_fatigue_number.visibility = View.GONE
                    tv_info_title.visibility = View.VISIBLE
                    tv_suggest.visibility = View.VISIBLE
                    main_fragment_title.visibility = View.INVISIBLE
                    use_eye_info_totle_time_close_layout.setBackgroundResource(R.drawable.p1_item_bg)
                }

                //恢复默认显示
                use_eye_info_mean_light_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_mean_range_layout.setBackgroundColor(Color.WHITE)
                use_eye_info_totle_time_layout.setBackgroundColor(Color.WHITE)

            }
            R.id.question_fatigue_index -> {
                // Created lazily with the current activity, so txtIndex must already be assigned,
                // which onViewCreated guarantees before any click.
                if (tipIndexDialog == null) {
                    tipIndexDialog = TipTextDialog.createTipDialog(activity, txtIndex)
                }

                // A dialog that is already showing is left alone rather than shown a second time.
                if (!tipIndexDialog!!.isShowing) {
                    tipIndexDialog!!.show()
                }
            }
            R.id.question_close_eye -> {
                if (tipCloseDialog == null) {
                    tipCloseDialog = TipTextDialog.createTipDialog(activity, txtClose)
                }

                if (!tipCloseDialog!!.isShowing) {
                    tipCloseDialog!!.show()
                }
            }
            R.id.question_outside_sunshine -> {
                if (tipOutsideDialog == null) {
                    tipOutsideDialog = TipTextDialog.createTipDialog(activity, txtOutside)
                }

                if (!tipOutsideDialog!!.isShowing) {
                    tipOutsideDialog!!.show()
                }
            }
            // Navigates by route path through ARouter, passing no extras.
            R.id.tips_layout -> ARouter.getInstance().build("/toolbox/toolbox").navigation()
            R.id.daily_icon -> {
                // When the flag was never stored it reads as true, so the guide route opens. This
                // method never writes the flag.
                val hasFirstDaily = SPUtil.get(activity, "HAS_FIRSTDAILY", true) as Boolean
                if (hasFirstDaily) {
                    ARouter.getInstance().build("/guide/guideDaily").navigation()
                } else {
                    ARouter.getInstance().build("/daily/p1Daily").navigation()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause stopped the charging animation: the stored battery state starts it again.
        initBattery()
    }

    /**
     * Only the charging animation stops here. The rolling-number tasks stay queued until
     * onDestroyView.
     */
    override fun onPause() {
        handler.removeCallbacks(ele_animRunnable)
        super.onPause()
    }

    override fun onDestroyView() {
        // Unregistered before the views go away, so no subscriber writes to a destroyed view.
        EventBus.getDefault().unregister(this)
        // The number rolling and its 2200 ms stop still write to the views: a view torn down sooner drops them
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    /************************************************EventBus 接收信息******************************************************/
    /**
     * 用于更新main界面信息
     * @param event 信息类
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: MainMsgEvent) {
        // Only FLASH_DATA is handled; any other action is ignored.
        if (event.action == MainMsgEvent.FLASH_DATA) {
            // data is replaced even when it is invalid, so later row clicks show "无数据".
            data = event.data

            // When data is invalid, all four rows and the index show "无数据". The cached HTML
            // strings and the open detail line keep their earlier content.
            if(!event.data.isHasValidData) {
                use_eye_info_mean_range.text_bottom.text = "无数据"
                use_eye_info_mean_light.text_bottom.text = "无数据"
                use_eye_info_totle_time_close.text_bottom.text = "无数据"
                use_eye_info_totle_time.text_bottom.text = "无数据"
                tv_fatigue_number.text = "无数据"
            }else {
                // The risk index is shown as its plain string form, with no unit.
                tv_fatigue_number.text = (data.tired).toString()
                when {
                    // Distance under 30 is colored orange (#F5A623), and 30 or more is green
                    // (#3BCF7B). For example, 25 shows an orange "25 cm" and 30 shows a green one,
                    // matching the 30 cm suggestion.
                    data.dis < 30 -> rangeString = String.format(
                            "<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>",
                            data.dis.toString(), "cm"
                    )
                    data.dis >= 30 -> rangeString = String.format(
                            "<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>",
                            data.dis.toString(), "cm"
                    )
                }

                when {
                    // Light under 200 lux is orange, and 200 or more is green, matching the 200
                    // lux suggestion.
                    data.lux < 200 -> lightString = String.format(
                            "<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>",
                            data.lux.toString(), "lux"
                    )
                    data.lux >= 200 -> lightString = String.format(
                            "<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>",
                            data.lux.toString(), "lux"
                    )
                }

                when {
                    // This check runs the other way round: more than 180 minutes of near use is
                    // orange, and exactly 180 is still green.
                    data.readTime > 180 -> timeCloseString = String.format(
                            "<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>",
                            data.readTime.toString(), "min"
                    )
                    data.readTime <= 180 -> timeCloseString = String.format(
                            "<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>",
                            data.readTime.toString(), "min"
                    )
                }

                when {
                    // Outdoor time under 180 minutes is orange, and 180 or more is green.
                    data.outsideTime < 180 -> totleTimeString = String.format(
                            "<font color = '#F5A623'> %s </font><font color = '#777777'> %s </font>",
                            data.outsideTime.toString(), "min"
                    )
                    data.outsideTime >= 180 -> totleTimeString = String.format(
                            "<font color = '#3BCF7B'> %s </font><font color = '#777777'> %s </font>",
                            data.outsideTime.toString(), "min"
                    )
                }

                // Refreshes whichever detail line is open. Since at most one flag is true, at most
                // one branch runs.
                if (range) {
                    if(data.isHasValidData) {
                        tv_info_title.text = "近距离用眼平均距离：" + (data.dis)  + " cm"
                    } else {
                        tv_info_title.text = "近距离用眼平均距离：" + "无数据"
                    }
                } else if (light) {
                    if(data.isHasValidData) {
                        tv_info_title.text = "近距离用眼平均光照：" + (data.lux) + " lux"
                    } else {
                        tv_info_title.text = "近距离用眼平均光照：" + "无数据"
                    }

                } else if (time_close) {
                    if(data.isHasValidData) {
                        tv_info_title.text = "近距离用眼总时长：" + (data.readTime) + " min"
                    } else {
                        tv_info_title.text = "近距离用眼总时长：" + "无数据"
                    }
                } else if (totle_time) {
                    if(data.isHasValidData) {
                        tv_info_title.text = "户外日照总时长：" + (data.outsideTime) + " min"
                    } else {
                        tv_info_title.text = "户外日照总时长：" + "无数据"
                    }
                }

                // Html.fromHtml turns the font tags into colored spans, with the value in its
                // threshold color and the unit in grey.
                use_eye_info_mean_range.text_bottom.text = Html.fromHtml(rangeString)
                use_eye_info_mean_light.text_bottom.text = Html.fromHtml(lightString)
                use_eye_info_totle_time_close.text_bottom.text = Html.fromHtml(timeCloseString)
                use_eye_info_totle_time.text_bottom.text = Html.fromHtml(totleTimeString)
            }

            // The sync time is updated whether or not the data is valid.
            main_sync_time_tip.text = data.lastSyncTime
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataEvent(event: BleDataEvent) {
        when (event.action) {
            // Only action 50 is handled, by reloading the stored battery state; other actions are
            // ignored.
            50 -> initBattery()
        }
    }

    /*主线程接收蓝牙连接状态信息*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMsgEvent(event: BluetoothMsg) {

        // Only the disconnect action is handled here.
        when (event.action) {
            // 当与云夹断开连接时
            BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED -> {
                // Setting the flag makes any charging frame that is already queued do nothing and
                // stop reposting.
                isDisconnect = true
                elec_progress.setPosition(0)
                tv_battery_life.setText(R.string.default_battery_life)
                handler.removeCallbacks(ele_animRunnable)
            }
        }
    }

    /**
     * 用于判断电池状态
     */
    @SuppressLint("SetTextI18n")
    private fun initBattery() {
        // When nothing has been stored yet, the state defaults to BATTERY_STATE_CHARGE, so the
        // charging animation starts.
        val batteryState = SPUtil.get(activity, "BATTERY_STATE", BATTERY_STATE_CHARGE) as Int
        // The percentage defaults to 0 when nothing is stored.
        val batteryPercent = SPUtil.get(activity, "BATTERY_PERCENT", 0) as Int

        Log.e("initBattery", batteryState.toString() + "---" + batteryPercent.toString())
        // Cleared here so the charging branch can animate again after a disconnect. The connection
        // check at the end may still stop it.
        isDisconnect = false

        // 当电池状态为满电时
        if (batteryState == BATTERY_STATE_FULL) {
            handler.removeCallbacks(ele_animRunnable)
            elec_progress.setPosition(100)
            tv_battery_life.setText(R.string.full_battery_life)
        } else if (batteryState == BATTERY_STATE_CHARGE) {
            // Any queued chain is removed before posting, so repeated calls from onResume or the
            // event do not run two chains at once.
            handler.removeCallbacks(ele_animRunnable)
            tv_battery_life.setText("充电中....")
            tv_battery_life.setTextColor(Color.parseColor("#FFFFFF"))
            handler.postDelayed(ele_animRunnable, 1000)
        } else if (batteryState == BATTERY_STATE_NORMAL) {
            // The normal state shows the stored percentage, for example 57 as a bar at 57 and the
            // text "57%".
            elec_progress.setPosition(batteryPercent)
            handler.removeCallbacks(ele_animRunnable)
            tv_battery_life.text = batteryPercent.toString() + "%"
        } else if (batteryState == BATTERY_STATE_LOW) {
            // A low battery keeps the bar where it was and shows a red label.
            handler.removeCallbacks(ele_animRunnable)
            tv_battery_life.setText(R.string.low_battery_life)
            tv_battery_life.setTextColor(Color.parseColor("#D0021B"))
        }

        // This overrides every branch above when a Bluetooth manager exists but is not connected:
        // the bar is set to 0, the default label is shown and the animation stops. With no
        // manager, the stored state stays on screen.
        if (BluetoothLeService.bleManager != null && !BluetoothLeService.IsBleConnect()) {
            elec_progress.setPosition(0)
            tv_battery_life.setText(R.string.default_battery_life)
            handler.removeCallbacks(ele_animRunnable)
        }
    }

    /**
     * 用于控制电池动画
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val num = eleNum % 11
            elec_progress.setPosition(num * 10)
            elec_progress.postDelayed(ele_animRunnable, 1000)
            eleNum += 1
            super.handleMessage(msg)
        }
    }

    /**
     * 充电时的电量动画
     */
    internal var ele_animRunnable: Runnable = object : Runnable {
        override fun run() {
            // After a disconnect the chain ends here without drawing or reposting.
            if (!isDisconnect) {
                // eleNum 0 to 10 gives positions 0 to 100 in steps of 10. eleNum 11 gives 11 % 11
                // = 0, so the bar starts over.
                val num = eleNum % 11
                elec_progress.setPosition(num * 10)
                // Reposts itself each second. Only removeCallbacks or isDisconnect ends the chain.
                handler.postDelayed(this, 1000)
                eleNum += 1
            }
        }
    }

    /**
     * 标题中显示图片的转换
     */
    private fun textImg(text: String, img: Int): SpannableString {
        //创建drawable对象
        val drawable = resources.getDrawable(img)
        // Converts 20 dp to pixels with rounding. At density 2.0 that is 20 * 2 + 0.5 = 40.5,
        // truncated to 40; at density 1.5 it gives 30.
        val size = dip2px(activity, 20f)
        // ImageSpan draws the drawable at its bounds, so the icon needs a size set here; it
        // becomes a square of that pixel size.
        drawable.setBounds(0, 0, size, size)
        //用drawable创建ImageSpan
        val span = ImageSpan(drawable)

        //创建要显示的文字
        val sp = SpannableString(text)
        // 将图片设置给第0个字符
        sp.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        return sp
    }

    /**
     * 像素转换
     */
    fun dip2px(context: Context, dpValue: Float) = (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()


}
