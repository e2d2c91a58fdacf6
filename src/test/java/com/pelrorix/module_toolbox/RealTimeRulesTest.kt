/*
 * Feeds RealSitActivity and RealLuxActivity frames as the Bluetooth service would post them on
 * EventBus, and reads back the warning text, the chosen picture and the lists the screens keep.
 * sit() stores the gadget type and a five-point proximity calibration before building the screen,
 * so P1 readings can be turned into centimetres. Each test builds one screen into the screen
 * field; leave() closes it after the test.
 */
package com.pelrorix.module_toolbox

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelrorix.module_utils.utils.BleDataEvent
import com.pelrorix.module_utils.utils.SPUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The distance, tilt and light rules of the real-time screens, fed live data as BluetoothLeService posts it. */
@RunWith(RobolectricTestRunner::class)
class RealTimeRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private var screen: ActivityController<out Activity>? = null

    @After
    fun leave() {
        // When a test builds no screen, screen stays null and the chain does nothing.
        screen?.pause()?.stop()?.destroy()
    }

    /** Frame 0x09 of a P2: distance in mm, accelerometer x (worn: positive) and z (sideways). */
    private fun p2(mm: Int, x: Int, z: Int) = BleDataEvent(0x6E, mm, 0, x, 0, z)

    /** Frame 0x09 of a P1: raw proximity reading and posture byte (upright: 32). */
    private fun p1(proxy: Int, posture: Int) = BleDataEvent(0x6E, proxy, 0, 0, 0, posture)

    private fun sit(type: Int): RealSitActivity {
        SPUtil.put(app, "TYPE", type)
        // Index i is stored under the key for 20 + 10·i cm, so 1800 is the 20 cm reading and 500
        // the 60 cm one; readings fall as the face moves away.
        listOf(1800, 1400, 1000, 700, 500).forEachIndexed { i, v -> SPUtil.put(app, "BACK_TO_CHECK_PROXY_${20 + 10 * i}_NUM", v) }
        return Robolectric.buildActivity(RealSitActivity::class.java).setup().also { screen = it }.get()
    }

    /** Posts the event and returns the warning shown: the card's when it shows, else the tip's. */
    private fun Activity.shows(event: BleDataEvent): String {
        // The views are read right after the post, so the check relies on the screen handling the
        // event inside that post.
        EventBus.getDefault().post(event)
        val card = findViewById<View>(R.id.card_unhealthy_layout).visibility == View.VISIBLE
        return findViewById<TextView>(if (card) R.id.card_unhealthy_txt else R.id.real_proxy_tip).text.toString()
    }

    private fun Activity.picture(id: Int): Int {
        // Moves the main looper on 600 ms so the picture change has run, then names the drawable
        // by the resource it was created from.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        return shadowOf(findViewById<ImageView>(id).drawable).createdFromResId
    }

    private fun s(id: Int) = app.getString(id)

    @Test
    fun p2DistanceIsProxyInCentimetresWarningUnder33AndOver60() {
        val sit = sit(2)
        // The test expects millimetres cut to whole centimetres: 329 gives 32, shown as close, 330
        // gives 33, 609 gives 60, and 610 gives 61, shown as far, as disList records.
        assertEquals(s(R.string.real_close), sit.shows(p2(329, 1000, 0)))
        assertEquals(R.mipmap.bg_sit_proxy_2, sit.picture(R.id.proxy_img))
        assertEquals(s(R.string.real_mid), sit.shows(p2(330, 1000, 0)))
        assertEquals(s(R.string.real_mid), sit.shows(p2(609, 1000, 0)))
        assertEquals(s(R.string.real_dis_far), sit.shows(p2(610, 1000, 0)))
        assertEquals(R.mipmap.bg_sit_proxy_3, sit.picture(R.id.proxy_img))
        assertEquals(listOf(32, 33, 60, 61), sit.disList)
    }

    @Test
    fun p2TiltBeyond15DegreesWarnsItsSideAndUnwornIsSkipped() {
        val sit = sit(2)
        // The expected angles fit the arctangent of z over x in whole degrees. 250/1000 is 14.0°
        // and stays in the middle; 300/1000 is 16.7°, kept as 16, and warns. Negative z is the
        // right side.
        assertEquals(s(R.string.real_mid), sit.shows(p2(400, 1000, -250)))
        assertEquals(s(R.string.real_right), sit.shows(p2(400, 1000, -300)))
        assertEquals(R.mipmap.bg_sit_angle_3, sit.picture(R.id.angle_img))
        assertEquals(s(R.string.real_left), sit.shows(p2(400, 1000, 300)))
        // Too close and tilted together give the single combined warning.
        assertEquals(s(R.string.real_left_close), sit.shows(p2(300, 1000, 300)))
        // Negative x is read as not worn: a dialog shows and no angle is added, so angleList keeps
        // four entries.
        sit.shows(p2(400, -1000, 0))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf(-14, -16, 16, 16), sit.angleList)
    }

    @Test
    fun p1DistanceIsInterpolatedFromItsCalibration() {
        val sit = sit(1)
        assertEquals(s(R.string.real_close), sit.shows(p1(2000, 32)))
        assertEquals(s(R.string.real_close), sit.shows(p1(1600, 32)))
        assertEquals(s(R.string.real_mid), sit.shows(p1(1001, 32)))
        assertEquals(s(R.string.real_mid), sit.shows(p1(850, 32)))
        assertEquals(s(R.string.real_dis_far), sit.shows(p1(500, 32)))
        // The expected centimetres for 2000, 1600, 1001, 850 and 500, then judged by the same 33
        // and 60 bounds as P2.
        assertEquals(listOf(15, 24, 40, 44, 70), sit.disList)
    }

    @Test
    fun p1TiltComesFromPostureByteCentredOn32() {
        val sit = sit(1)
        assertEquals(s(R.string.real_left), sit.shows(p1(1001, 40)))
        assertEquals(R.mipmap.bg_sit_angle_2, sit.picture(R.id.angle_img))
        assertEquals(s(R.string.real_left_close), sit.shows(p1(1600, 40)))
        assertEquals(s(R.string.real_right), sit.shows(p1(1001, 24)))
        assertEquals(s(R.string.real_mid), sit.shows(p1(1001, 0x80 or 32)))
        // An offset of 8 either side of 32 is expected as 22°, with the sign the other way round
        // from P2: 40 is left at -22 and 24 is right at 22. With bit 0x80 set on 32 the angle is
        // 0.
        assertEquals(listOf(-22, -22, 22, 0), sit.angleList)
    }

    @Test
    fun lightHasThreeLevelsAndChartStopsAt1000() {
        val lux = Robolectric.buildActivity(RealLuxActivity::class.java).setup().also { screen = it }.get()
        val tip = { l: Int -> EventBus.getDefault().post(BleDataEvent(0x6E, 0, l, 0, 0, 0)); lux.findViewById<TextView>(R.id.lux_tip).text.toString() }
        assertEquals(s(R.string.real_lux_weak), tip(199))
        assertEquals(s(R.string.real_lux_normal), tip(200))
        assertEquals(s(R.string.real_lux_normal), tip(400))
        assertEquals(R.mipmap.bg_lux_2, lux.picture(R.id.lux_anim_img))
        assertEquals(s(R.string.real_lux_strong), tip(1500))
        assertEquals(R.mipmap.bg_lux_3, lux.picture(R.id.lux_anim_img))
        // 1500 shows as strong, but the chart records it as 1000.
        assertEquals(listOf(199, 200, 400, 1000), lux.luxList)
    }
}
