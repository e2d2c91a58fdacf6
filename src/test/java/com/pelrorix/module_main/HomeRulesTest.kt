/*
 * Tests the thresholds and branches under the home screens. Most tests build activities directly
 * with Robolectric and feed them Data parsed from JSON with Gson; the token and fresh-home cases
 * start the app. orange reads the first ForegroundColorSpan on a tile's text and compares it with
 * one fixed color, so each tile's text must be a Spanned carrying at least one such span.
 */
package com.pelrorix.module_main

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.pelrorix.module_ble.BluetoothLeService
import com.pelrorix.module_main.p1.DataListActivity
import com.pelrorix.module_main.p1.MainFragment
import com.pelrorix.module_main.p1.MainP1Activity
import com.pelrorix.module_main.p1.UnhealthAdapter
import com.pelrorix.module_main.p1.UnhealthFragment
import com.pelrorix.module_main.p1.UserChartFragment
import com.pelrorix.module_main.p2.MainActivity
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.utils.SPUtil
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.host.Preset
import stubs.host.StartApp
import java.util.concurrent.TimeUnit

/** The thresholds and branches the home screens rest on. */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    private val phone = StartApp()

    @After
    fun tearDown() {
        phone.tearDown()
        System.clearProperty("stubs.gadget.name")
    }

    private fun data(json: String) = Gson().fromJson(json, Data::class.java)

    private fun orange(view: TextView) =
            (view.text as Spanned).getSpans(0, view.text.length, ForegroundColorSpan::class.java)[0].foregroundColor == 0xFFF5A623.toInt()

    @Test
    fun p1TilesTurnOrangeOutsideTheirAdvice() {
        val activity = Robolectric.buildActivity(MainP1Activity::class.java).setup().get()
        // Idling the main looper lets the fragments attach before MainFragment is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val home = activity.fragmentManager.fragments.filterIsInstance<MainFragment>()[0]
        val tiles = listOf(R.id.use_eye_info_mean_range, R.id.use_eye_info_mean_light, R.id.use_eye_info_totle_time_close,
                R.id.use_eye_info_totle_time).map { activity.findViewById<com.pelrorix.module_utils.CustomizeView.UseEyeInfoItem>(it).text_bottom }
        // The two payloads straddle each limit: dis 29 and 30, lux 200 and 199, readTime 181 and
        // 180, outsideTime 180 and 179. Every tile flips between them, which pins each boundary to
        // a single value.
        home.getMsgEvent(MainMsgEvent(data("""{"hasValidData":true,"dis":29,"lux":200,"readTime":181,"outsideTime":180}"""), MainMsgEvent.FLASH_DATA))
        assertEquals(listOf(true, false, true, false), tiles.map { orange(it) })
        home.getMsgEvent(MainMsgEvent(data("""{"hasValidData":true,"dis":30,"lux":199,"readTime":180,"outsideTime":179}"""), MainMsgEvent.FLASH_DATA))
        assertEquals(listOf(false, true, false, true), tiles.map { orange(it) })
        // Without hasValidData, all four tiles show the no-data text instead of values.
        home.getMsgEvent(MainMsgEvent(data("""{"hasValidData":false}"""), MainMsgEvent.FLASH_DATA))
        assertEquals(List(4) { "无数据" }, tiles.map { it.text.toString() })
    }

    @Test
    fun chartListsKeepOnlyOutOfRangeEntriesOfTheirKind() {
        // Distance keeps 32 and 20 but drops 33 and -1; angle keeps -16 and 16 but drops 15 and
        // -181; the index keeps 51 but drops 50 and -1; lux keeps 199 but drops 200 and -1.
        val lists = """{"hasValidData":true,"disDescribeList":[{"value":-1},{"value":32},{"value":33},{"value":20}],
            "angleDescribeList":[{"value":-181},{"value":15},{"value":-16},{"value":16}],
            "tiredDescribeList":[{"value":50},{"value":51},{"value":-1}],"luxDescribeList":[{"value":199},{"value":200},{"value":-1}]}"""
        val kept = listOf(UserChartFragment.DISTANCELIST, UserChartFragment.ANGLELIST, UserChartFragment.INDEXLIST,
                UserChartFragment.LUXLIST).map { kind ->
            val intent = Intent(RuntimeEnvironment.getApplication(), DataListActivity::class.java)
                    .putExtra("data_kind", kind).putExtra("useEyeDataList", data(lists))
            // A separate DataListActivity is built for each kind from the same Data, and the kept
            // values are read from its UnhealthFragment's adapter.
            val activity = Robolectric.buildActivity(DataListActivity::class.java, intent).setup().get()
            val page = activity.supportFragmentManager.fragments.filterIsInstance<UnhealthFragment>()[0]
            val adapter = page.view!!.findViewById<RecyclerView>(R.id.all_data_list).adapter as UnhealthAdapter
            adapter.dataList!!.map { it.value }
        }
        assertEquals(listOf(listOf(32, 20), listOf(-16, 16), listOf(51), listOf(199)), kept)
    }

    @Test
    fun p1HomeShowsTheTokenDialogWhenTheTokenHasExpired() {
        System.setProperty("stubs.gadget.name", "Pelrorix")
        // The preset is applied first, so the later put overwrites the preset's own TOKEN.
        Preset.apply("p1")
        SPUtil.put(RuntimeEnvironment.getApplication(), "TOKEN", "expired")
        phone.start()
        // Waits in 0.5 s steps, for at most 10 s, until the P1 home is on top with a dialog
        // showing.
        for (i in 0 until 20) if (phone.top() !is MainP1Activity || ShadowDialog.getLatestDialog()?.isShowing != true) phone.step("wait 0.5")
        assertTrue((phone.top() as MainP1Activity).tokenOverDialog.isShowing)
    }

    @Test
    fun freshHomeReplacesTheOldOne() {
        Preset.apply("p2")
        phone.start()
        // Waits in 0.5 s steps, for at most 10 s, for the P2 home.
        for (i in 0 until 20) if (phone.top() !is MainActivity) phone.step("wait 0.5")
        val old = phone.top()
        // The Bluetooth link is taken from the service's static field before the new home opens.
        val link = BluetoothLeService.mBluetoothGatt
        ARouter.getInstance().build("/main/main").withBoolean("fresh", true).navigation()
        phone.follow("language changed")
        assertEquals(listOf(MainActivity::class.java), phone.stack.map { it.get().javaClass })
        // A single MainActivity that is a new instance shows the old home was finished rather than
        // reused.
        assertNotSame(old, phone.top())
        assertFalse(shadowOf(link).isClosed)   // the old home's end kept the link
    }

    @Test
    fun p1HomePanesOutliveTheirViewsAndChartADeliveredDayOnce() {
        val activity = Robolectric.buildActivity(MainP1Activity::class.java).setup().get()
        val panes = activity.fragmentManager.fragments
        val chart = panes.filterIsInstance<UserChartFragment>()[0]
        // Detaching every pane destroys their views but keeps the fragments.
        activity.fragmentManager.beginTransaction().apply { panes.forEach { detach(it) } }.commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)   // the index's rolling, pending at the view's end
        // The chart pane must have left EventBus once its view was gone.
        assertFalse(EventBus.getDefault().isRegistered(chart))
        // Reattaching builds new views for the same fragment instances.
        activity.fragmentManager.beginTransaction().apply { panes.forEach { attach(it) } }.commitNow()

        val day = MainMsgEvent(data("""{"hasValidData":true,"disList":[],"tiredList":[],"luxList":[],"outsideList":[],"angleList":[{"value":-10}]}"""), MainMsgEvent.FLASH_DATA)
        // After two posts, the event's angleList still holds only -10, so handling the same day
        // twice leaves the shared Data unchanged.
        repeat(2) { EventBus.getDefault().post(day) }
        assertEquals(listOf(-10), day.data.angleList!!.map { it.value })
    }
}
