/*
 * Shows live sitting posture from sensor samples that arrive over EventBus. The saved TYPE value
 * picks one of two decoding paths, and each action-110 BleDataEvent becomes a viewing distance in
 * cm and a sideways tilt in degrees. Unless a type-2 sample is rejected, the sample is appended to
 * angleList and disList, and after every sample both whole lists are handed to the two charts.
 * Distance and tilt are each mapped to a band code. A change of band fades the matching status
 * image, and the current bands decide whether a tip text or the warning card is visible.
 * Calibration thresholds are read once in initView and drive the distance conversion of the type-1
 * path.
 */
package com.pelrorix.module_toolbox

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import base.BaseActivity

import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_utils.CustomizeView.NoWareProgressDialog
import com.pelrorix.module_utils.CustomizeView.chart.RealAngleChart
import com.pelrorix.module_utils.CustomizeView.chart.RealTimeDisChart
import com.pelrorix.module_utils.base.BluetoothMsg
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.sqrt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Live posture screen. Sensor samples arrive over EventBus and update two seven-point charts, two
 * status images and a warning card. pelrorixType picks the decoding path.
 */
class RealSitActivity : BaseActivity() {
    /**
     * Saved proximity readings for the 20 to 60 steps. getProxBand expects them to descend from
     * proxy_20 to proxy_60, because a larger reading maps to a shorter distance there.
     */
    private var proxy_20: Int = 0
    private var proxy_30: Int = 0
    private var proxy_40: Int = 0
    private var proxy_50: Int = 0
    private var proxy_60: Int = 0
    /**
     * last_proxy is the band of the current sample and tag_proxy is the band last animated.
     * tag_proxy starts at 0, which matches no band, so the first sample always triggers playAnim.
     */
    private var last_proxy: Int = 0
    private var tag_proxy: Int = 0
    /**
     * Codes 1 to 3 are distance bands and 4 to 6 are tilt bands. playAnim relies on this split
     * (type <= 3) to choose which image to animate.
     */
    private val REAL_DIS_NORMAL = 1
    private val REAL_DIS_CLOSE = 2
    private val REAL_DIS_FAR = 3
    /**
     * Works like last_proxy/tag_proxy for tilt; the starting 0 matches none of codes 4 to 6.
     */
    private var last_angle: Int = 0
    private var tag_angle: Int = 0
    private val REAL_ANGLE_NORMAL = 4
    private val REAL_ANGLE_LEFT = 5
    private val REAL_ANGLE_RIGHT = 6
    /**
     * 2 selects checkPelrorixP2; 1 or any other saved value takes the checkPelrorix path.
     */
    var pelrorixType : Int = 1
    /**
     * Rolling windows of at most seven values, oldest first, passed whole to the charts after each
     * sample.
     */
    lateinit var angleList: MutableList<Int>
    lateinit var disList: MutableList<Int>
    private var noWareProgressDialog: Dialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_sit)
        // Subscribers run on the main thread, so an event posted from another thread is delivered
        // only after onCreate returns, when initView has already set the lists and the dialog.
        EventBus.getDefault().register(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        pelrorixType = SPUtil.get(this, "TYPE", 1) as Int
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.sit_real_back).setOnClickListener { finish() }
        angleList = ArrayList<Int>()
        disList = ArrayList<Int>()
        noWareProgressDialog = NoWareProgressDialog.createLoadingDialog(this)
        // Calibration values default to 0 when never saved. Every reading then lands in band 1 of
        // getProxBand.
        proxy_20 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_20_NUM", 0) as Int
        proxy_30 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_30_NUM", 0) as Int
        proxy_40 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_40_NUM", 0) as Int
        proxy_50 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_50_NUM", 0) as Int
        proxy_60 = SPUtil.get(this, "BACK_TO_CHECK_PROXY_60_NUM", 0) as Int
        // Type 2 shows proxy/10 with a far band above 60, so its distance chart gets a Y range of
        // 120. Type-1 distances come out between 15 and 70.
        if (pelrorixType == 2) {
            findViewById<RealTimeDisChart>(R.id.read_dis_chart).setMaxY(120)
            findViewById<RealAngleChart>(R.id.read_angle_chart).angle = 15
        } else {
            findViewById<RealTimeDisChart>(R.id.read_dis_chart).setMaxY(60)
            findViewById<RealAngleChart>(R.id.read_angle_chart).angle = 15
        }
    }

    override fun onDestroy() {
        // Asks on the bus for the real-time stream to be closed, then stops receiving events.
        EventBus.getDefault().post(BluetoothMsg("ACTION_CLOSE_REAL_TIME"))
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUI(msg: BleDataEvent) {
        // Only action 110 carries a sample here; every other action is ignored.
        when (msg.action) {
            110 -> {
                if (pelrorixType == 2) {
                    checkPelrorixP2(msg)
                } else {
                    checkPelrorix(msg)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun disConnect(msg: BluetoothMsg) {
        when (msg.action) {
            // The loading dialog is closed first, so the non-cancelable alert is the only way out,
            // and its button finishes the activity.
            BluetoothLeService.ACTION_BLE_DEVICE_DISCONNECTED -> {//断开连接
                if (noWareProgressDialog!!.isShowing) {
                    noWareProgressDialog!!.dismiss()
                }
                AlertDialog.Builder(this)
                        .setTitle(getString(R.string.connect_failed))
                        .setMessage(getString(R.string.confirm_is_connect))
                        .setPositiveButton(getString(R.string.sure)) { _, _ ->
                            finish()
                        }.setCancelable(false).show()


            }
        }

    }

    private fun checkPelrorixP2(msg: BleDataEvent) {
        // 由x，y，z三轴重力分量求倾角（度），乘以resulty/abs(resulty)保留正负
        val resultx = atan(msg.y / sqrt(msg.x * msg.x.toDouble() + msg.z * msg.z.toDouble())) * 180 / Math.PI
        val resulty = atan(msg.x / sqrt(msg.y * msg.y.toDouble() + msg.z * msg.z.toDouble())) * 180 / Math.PI
        val resultz = atan(msg.z / sqrt(msg.x * msg.x.toDouble() + msg.y * msg.y.toDouble())) * 180 / Math.PI * (resulty / abs(resulty))
        Log.e("xyz", "${resulty}+++${resultx}+++${resultz}")

        // A negative resulty shows the loading dialog and leaves the lists, bands and labels
        // unchanged. The charts below are still redrawn with the old lists.
        if (resulty < 0) {
            if (!noWareProgressDialog!!.isShowing) {
                noWareProgressDialog!!.show()
            }
        } else {
            if (noWareProgressDialog!!.isShowing) {
                noWareProgressDialog!!.dismiss()
            }

            // Trimming before adding caps each list at seven: a full list of 7 drops to 6 and then
            // grows back to 7.
            if (angleList.size > 6) {
                angleList.removeAt(0)
            }
            if (disList.size > 6) {
                disList.removeAt(0)
            }
            // A NaN resultz converts to 0 here and fails both ±15 comparisons below, so that
            // sample counts as upright.
            angleList.add(resultz.toInt())
            // proxy is divided as an integer. 329 gives 32 (close), 330 gives 33 (normal), 600
            // gives 60 (normal) and 610 gives 61 (far).
            disList.add((msg.proxy / 10).toInt())
            last_proxy = when (true) {
                (msg.proxy / 10 < 33) -> REAL_DIS_CLOSE
                (msg.proxy / 10 > 60) -> REAL_DIS_FAR
                else -> REAL_DIS_NORMAL
            }
            if (tag_proxy != last_proxy) {
                playAnim(last_proxy)
                tag_proxy = last_proxy
            }
            // In this path a negative resultz maps to REAL_ANGLE_RIGHT and a positive one to
            // REAL_ANGLE_LEFT; checkPelrorix uses the opposite mapping.
            last_angle = when (true) {
                (resultz < -15) -> REAL_ANGLE_RIGHT
                (resultz > 15) -> REAL_ANGLE_LEFT
                else -> REAL_ANGLE_NORMAL
            }
            if (tag_angle != last_angle) {
                playAnim(last_angle)
                tag_angle = last_angle
            }
            // Distance takes priority. Far hides the warning card whatever the tilt. Close shows
            // the card with text that also names the tilt. Only the normal distance band lets tilt
            // decide alone.
            if ((msg.proxy / 10) > 60) {
                findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.real_proxy_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.real_proxy_tip).text = getString(R.string.real_dis_far)
            } else if (msg.proxy / 10 < 33) {
                findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.real_proxy_tip).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.card_unhealthy_txt).text = when (true) {
                    (resultz < -15) -> getString(R.string.real_right_close)
                    (resultz > 15) -> getString(R.string.real_left_close)
                    else -> getString(R.string.real_close)
                }
                Log.e("real_close", msg.proxy.toString())
            } else {
                if (resultz < -15) {
                    findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.real_proxy_tip).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.card_unhealthy_txt).text = getString(R.string.real_right)
                } else if (resultz > 15) {
                    findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.real_proxy_tip).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.card_unhealthy_txt).text = getString(R.string.real_left)
                } else {
                    findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.real_proxy_tip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.real_proxy_tip).text = getString(R.string.real_mid)
                }

            }
        }

        findViewById<RealAngleChart>(R.id.read_angle_chart).setDataList(angleList)
        findViewById<RealTimeDisChart>(R.id.read_dis_chart).setDataList(disList)

    }

    /**
     * The Handler is created on the calling main thread, so the picture swap runs there 500 ms
     * after the fade starts. Two band changes within 500 ms queue two runnables with the same
     * delay, and they run in posting order, so the later band's picture stays.
     */
    private fun playAnim(type: Int) {
        val alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_amin) as AlphaAnimation
        if (type <= 3) {
            findViewById<ImageView>(R.id.proxy_img).startAnimation(alphaAnimation)
        } else {
            findViewById<ImageView>(R.id.angle_img).startAnimation(alphaAnimation)
        }
        when (type) {
            REAL_DIS_NORMAL -> {
                Handler().postDelayed({
                    findViewById<ImageView>(R.id.proxy_img).clearAnimation()
                    findViewById<ImageView>(R.id.proxy_img).setImageResource(R.mipmap.bg_sit_proxy_1)
                }, 500)
            }
            REAL_DIS_CLOSE -> {
                Handler().postDelayed({
                    findViewById<ImageView>(R.id.proxy_img).clearAnimation()
                    findViewById<ImageView>(R.id.proxy_img).setImageResource(R.mipmap.bg_sit_proxy_2)
                }, 500)
            }
            REAL_DIS_FAR -> {
                Handler().postDelayed({
                    findViewById<ImageView>(R.id.proxy_img).clearAnimation()
                    findViewById<ImageView>(R.id.proxy_img).setImageResource(R.mipmap.bg_sit_proxy_3)
                }, 500)
            }
            REAL_ANGLE_NORMAL -> {
                Handler().postDelayed({
                    findViewById<ImageView>(R.id.angle_img).clearAnimation()
                    findViewById<ImageView>(R.id.angle_img).setImageResource(R.mipmap.bg_sit_angle_1)
                }, 500)
            }
            REAL_ANGLE_LEFT -> {
                Handler().postDelayed({
                    findViewById<ImageView>(R.id.angle_img).clearAnimation()
                    findViewById<ImageView>(R.id.angle_img).setImageResource(R.mipmap.bg_sit_angle_2)
                }, 500)
            }
            REAL_ANGLE_RIGHT -> {
                Handler().postDelayed({
                    findViewById<ImageView>(R.id.angle_img).clearAnimation()
                    findViewById<ImageView>(R.id.angle_img).setImageResource(R.mipmap.bg_sit_angle_3)
                }, 500)
            }
        }
    }

    private fun checkPelrorix(data: BleDataEvent) {
        calTrueY(data)//获取真实倾角（左右）


        // The result is 15 to 19, 21 to 60, or 70, so the far band above 60 is reached only
        // through band 6.
        val true_proxy_num = getTrueProxNum(data.proxy)  //距离的真实距离(cm)
        Log.e("checkPelrorix", "$true_proxy_num")
        // US symbols keep a period as the decimal mark, so toFloat parses the string in any
        // default locale. Rounding to one decimal settles borderline cases: -15.04 becomes -15.0
        // and stays normal, while 15.06 becomes 15.1 and counts as right.
        val af = DecimalFormat("######0.0", DecimalFormatSymbols(Locale.US))
        val z_true_num = calTrueZ(data)  //倾角真实值
        val true_z_num = af.format(z_true_num).toFloat()

        // A sample is never rejected on this path, so any loading dialog is closed.
        if (noWareProgressDialog!!.isShowing) {
            noWareProgressDialog!!.dismiss()
        }

        if (angleList.size > 6) {
            angleList.removeAt(0)
        }

        if (disList.size > 6) {
            disList.removeAt(0)
        }
        // toInt truncates toward zero, so a chart point of -15 can come from -15.9.
        angleList.add(true_z_num.toInt())
        disList.add(true_proxy_num.toInt())

        last_proxy = when (true) {
            (true_proxy_num < 33) -> REAL_DIS_CLOSE
            (true_proxy_num > 60) -> REAL_DIS_FAR
            else -> REAL_DIS_NORMAL
        }
        if (tag_proxy != last_proxy) {
            playAnim(last_proxy)
            tag_proxy = last_proxy
        }
        last_angle = when (true) {
            (true_z_num < -15) -> REAL_ANGLE_LEFT
            (true_z_num > 15) -> REAL_ANGLE_RIGHT
            else -> REAL_ANGLE_NORMAL
        }
        if (tag_angle != last_angle) {
            playAnim(last_angle)
            tag_angle = last_angle
        }
        if (true_proxy_num > 60) {
            findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.real_proxy_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.real_proxy_tip).text = getString(R.string.real_dis_far)
        } else if (true_proxy_num < 33) {
            findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.real_proxy_tip).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.card_unhealthy_txt).text = when (true) {
                (true_z_num < -15) -> getString(R.string.real_left_close)
                (true_z_num > 15) -> getString(R.string.real_right_close)
                else -> getString(R.string.real_close)
            }
        } else {
            if (true_z_num < -15) {
                findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.real_proxy_tip).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.card_unhealthy_txt).text = getString(R.string.real_left)
            } else if (true_z_num > 15) {
                findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.real_proxy_tip).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.card_unhealthy_txt).text = getString(R.string.real_right)
            } else {
                findViewById<CardView>(R.id.card_unhealthy_layout).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.real_proxy_tip).visibility = View.VISIBLE
                findViewById<TextView>(R.id.real_proxy_tip).text = getString(R.string.real_mid)
            }

        }

        findViewById<RealAngleChart>(R.id.read_angle_chart).setDataList(angleList)
        findViewById<RealTimeDisChart>(R.id.read_dis_chart).setDataList(disList)
    }


    /**
     * Offsets the raw y by 32, clamps it to -22..23 and maps it through acos. This gives -90
     * degrees at 23, 0 at 0, and about 73 at -22.
     */
    private fun calTrueY(msg: BleDataEvent): Double {
        var y = msg.y - 32
        if (y > 23) {
            y = 23
        } else if (y < -22) {
            y = -22
        }
        return Math.acos(y / 23.0) * 180 / 3.1415926 - 90
    }

    /**
     * Bands 1 and 6 skip interpolation. Band 1 uses getMinTrueProx's 15–19 steps and band 6 is a
     * fixed 70.
     */
    private fun getTrueProxNum(proxy_num: Int): Float {
        var true_proxy_num = 0
        when (getProxBand(proxy_num)) {
            1 -> true_proxy_num = getMinTrueProx(proxy_num)
            2 -> true_proxy_num = calTrueProx(proxy_20, proxy_30, proxy_num, 2)
            3 -> true_proxy_num = calTrueProx(proxy_30, proxy_40, proxy_num, 3)
            4 -> true_proxy_num = calTrueProx(proxy_40, proxy_50, proxy_num, 4)
            5 -> true_proxy_num = calTrueProx(proxy_50, proxy_60, proxy_num, 5)
            6 -> true_proxy_num = 70
        }
        return true_proxy_num.toFloat()
    }

    // 返回接近值属于哪个范围
    private fun getProxBand(proxy_num: Int): Int {
        // The checks run from the largest threshold down, so with descending thresholds a reading
        // equal to one falls into the farther band; exactly proxy_30 is band 3. If two adjacent
        // thresholds are equal, the band between them is empty. With all thresholds 0, a reading
        // of 0 or less gives band 6.
        var temp: Int = 1
        when {
            proxy_20 < proxy_num -> temp = 1
            proxy_30 + 1 <= proxy_num && proxy_num <= proxy_20 -> temp = 2
            (proxy_40 + 1) <= proxy_num && (proxy_num <= proxy_30) -> temp = 3
            (proxy_50 + 1) <= proxy_num && (proxy_num <= proxy_40) -> temp = 4
            (proxy_60 + 1) <= proxy_num && (proxy_num <= proxy_50) -> temp = 5
            else -> temp = 6
        }
        return temp
    }

    // 获取真实距离
    /**
     * @param proxy1  较大值
     * @param proxy2  较小值
     * @param proxy   接近值
     * @param band    接近值所属的段
     */
    private fun calTrueProx(proxy1: Int, proxy2: Int, proxy: Int, band: Int): Int {
        // d is how far the reading lies from proxy1 toward proxy2, and each entry is the fraction
        // at which the next centimetre starts. For proxy1=1000, proxy2=800 and proxy=900, d=0.5,
        // the first entry above it is 0.54 at index 3, and band 2 returns 24.
        val data = doubleArrayOf(0.16, 0.30, 0.43, 0.54, 0.64, 0.73, 0.81, 0.88, 0.94)
        // Bands from getProxBand guarantee proxy2 < proxy <= proxy1, so the divisor is positive
        // and d lies in [0, 1). A d of 0.94 or more leaves flag at 9.
        val d = (proxy1 - proxy) * 1.0 / (proxy1 - proxy2) * 1.0
        var flag = data.size
        for (i in data.indices) {
            if (d < data[i]) {
                flag = i
                break
            }
        }
        var res = 0
        // Band 2 maps to 21–30 cm, band 3 to 31–40, band 4 to 41–50 and band 5 to 51–60. Any other
        // band returns 0.
        when (band) {
            2 -> res = flag + 21
            3 -> res = flag + 31
            4 -> res = flag + 41
            5 -> res = flag + 51
        }
        return res
    }

    // 小于20范围的真实距离
    private fun getMinTrueProx(proxy_num: Int): Int {
        // Splits the range from the proxy_20 field up to 2047 into steps of num (integer
        // division), from 15 cm at the top to 19 nearest the field. Field 1047 gives num 200 and
        // boundaries 1847, 1647, 1447 and 1247, so 1900 maps to 15, 1700 to 16 and 1100 to 19.
        val minNum = 2047
        val num = (minNum - proxy_20) / 5
        val proxy_5 = minNum - num
        val proxy_10 = minNum - num * 2
        val proxy_15 = minNum - num * 3
        // This local shadows the proxy_20 field, which is read only on the num line. Because num
        // is rounded down, the local lies at least num above the field, and band-1 readings
        // between the two return 19.
        val proxy_20 = minNum - num * 4

        var res = 0
        when {
            // Any reading above proxy_5, including one above 2047, counts as 15.
            minNum < proxy_num || proxy_5 + 1 <= proxy_num -> res = 15
            proxy_10 + 1 <= proxy_num && proxy_num <= proxy_5 -> res = 16
            proxy_15 + 1 <= proxy_num && proxy_num <= proxy_10 -> res = 17
            proxy_20 + 1 <= proxy_num && proxy_num <= proxy_15 -> res = 18
            else -> res = 19
        }
        return res
    }


    fun calTrueZ(msg: BleDataEvent): Double {
        // Only the low seven bits are kept, giving 0 to 127. After the offset and the ±21 clamp,
        // acos maps 21 to -90 degrees, 0 to 0 and -21 to 90. A posture of 42 gives z=10 and about
        // -28.4 degrees.
        val posture = msg.z and 0x7f
        var z = posture - 32
        if (z > 21) {
            z = 21
        } else if (z < -21) {
            z = -21
        }
        return Math.acos(z / 21.0) * 180 / 3.1415926 - 90
    }


}
