/*
 * UI tests of the daily report jobs. Each test starts from the home screen of a p1 or p2 phone
 * through home() from Phones, with HAS_FIRSTDAILY set to false before launch. Steps go through
 * StartApp: tap a view by id, go back, or wait. open() taps and then lets the app run until no
 * dialog shows, and text() reads the n-th view with a given id as a TextView. The expected texts
 * are the values the preset phone shows on screen.
 */
package com.pelrorix.module_daily

import android.widget.TextView
import com.pelrorix.module_ble.home
import com.pelrorix.module_ble.until
import com.pelrorix.module_daily.activity.DailyDistanceActivity
import com.pelrorix.module_daily.activity.DailyP1Activity
import com.pelrorix.module_daily.activity.DailyReportActivity
import com.pelrorix.module_daily.activity.DailyShakeActivity
import com.pelrorix.module_daily.activity.DailyTimeActivity
import com.pelrorix.module_utils.utils.SPUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.RuntimeEnvironment
import stubs.host.StartApp

/** The daily report jobs, from the home of a phone in use (stubs.host.Preset) that has seen the daily guide before. */
@RunWith(RobolectricTestRunner::class)
class DailyJobsTest {
    private val phone = StartApp()

    @After
    fun tearDown() {
        phone.tearDown()
        // home("p1") sets stubs.gadget.name, so it is cleared after each test.
        System.clearProperty("stubs.gadget.name")
    }

    /**
     * The lambda runs after Preset.apply and before start, so the flag is stored before the app
     * launches.
     */
    private fun home(type: String) = phone.home(type) { SPUtil.put(RuntimeEnvironment.getApplication(), "HAS_FIRSTDAILY", false) }

    /** Taps and lets the app run until the screen it opens has loaded. */
    private fun open(id: String) {
        phone.step("tap $id")
        // A screen counts as loaded once the latest dialog is not showing. until gives up after 40
        // half-second steps without failing, so a screen that never loads shows up in the asserts
        // that follow.
        phone.until { ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    /**
     * n picks among several views that share one id, such as the report cards or list rows.
     */
    private fun text(id: String, n: Int = 0) = (phone.find(id, n) as TextView).text.toString()

    @Test
    fun p2ReportShowsCardsByThresholdAndTheProblemsHour() {
        home("p2")
        open("main_dailyReport_img")
        assertEquals(DailyReportActivity::class.java, phone.top().javaClass)
        assertEquals(listOf("90 min", "2 times", "32 cm", "130 min", "237 lux", "6 °"), (0..5).map { text("dime_data", it) })
        // Counts the card indices for which find succeeds, that is, the cards showing a warning
        // tag.
        assertEquals(2, (0..5).count { runCatching { phone.find("warning_tag", it) }.isSuccess })   // outdoors, distance
        phone.step("back")
        // Waits for the home list to be shown again before tapping into it.
        phone.until { phone.find("main_eye_use_item_2", 0).isShown }
        open("main_eye_use_item_2")
        assertEquals("8:00 - 9:00", text("hour_text"))
        assertEquals(listOf("150 lux", "25 cm", "20 °", "60 min"), (0..3).map { text("warning_data", it) })
    }

    @Test
    fun trendScreensListOutOfRangeOrAllAndTheWeeksReading() {
        home("p2")
        open("main_dailyReport_img")
        open("daily_distance_btn")
        assertEquals(DailyDistanceActivity::class.java, phone.top().javaClass)
        assertEquals(List(3) { "25cm" }, (0..2).map { text("list_data", it) })
        // The all button widens the list from out-of-range entries to every entry, so "Not worn"
        // appears as well.
        phone.step("tap dis_all_button")
        assertEquals(listOf("Not worn", "25cm"), (0..1).map { text("list_data", it) })
        phone.step("back")
        open("daily_time_btn")
        assertEquals(DailyTimeActivity::class.java, phone.top().javaClass)
        assertEquals("Average daily reading time: 105 min", text("recent_average_time"))
    }

    @Test
    fun reminderStatisticsSwitchToSmartCounts() {
        home("p2")
        open("main_shake_setting")
        assertEquals(DailyShakeActivity::class.java, phone.top().javaClass)
        assertEquals(listOf("2  times", "1  times"), listOf(text("remind_dis_data"), text("remind_time_data")))
        phone.step("tap toggle_smart_remind")
        assertEquals("1 times", text("remind_dis_data"))
        // Turning the toggle on is also expected to save INTELLIGENT_SHAKE_STATE as true.
        assertEquals(true, SPUtil.get(phone.top(), "INTELLIGENT_SHAKE_STATE", false))
    }

    @Test
    fun p1ReportShowsTheVerdictReasonsAndHours() {
        home("p1")
        open("daily_icon")
        assertEquals(DailyP1Activity::class.java, phone.top().javaClass)
        // The expected texts keep the trailing spaces the screen shows.
        assertEquals("良    ", text("today_status"))
        assertEquals("用眼距离、户外时长 ", text("reason_text"))
        // Eight taps move the selected hour from where the screen opens to 8:00 - 9:00.
        repeat(8) { phone.step("tap img_select_next_hour") }
        assertEquals("8:00 - 9:00", text("tv_show_select_hour"))
        assertEquals("用眼距离、时长、角度、阅读光照 ", text("eye_status"))
    }
}
