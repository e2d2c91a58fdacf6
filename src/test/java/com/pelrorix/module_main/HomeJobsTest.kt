/*
 * Checks what the home screens show for a phone preset as "p1" or "p2", whose records come from
 * stubs.host.Preset, and the flows reached from those screens. Values that appear only after a
 * delay are waited for with phone.until before they are asserted. tearDown also clears the
 * stubs.gadget.name property.
 */
package com.pelrorix.module_main

import android.widget.TextView
import android.widget.ToggleButton
import com.pelrorix.module_ble.home
import com.pelrorix.module_ble.until
import com.pelrorix.module_daily.activity.DailyReportActivity
import com.pelrorix.module_guide.activity.DailyGuideActivity
import com.pelrorix.module_login.StartActivity
import com.pelrorix.module_main.p1.DataListActivity
import com.pelrorix.module_main.p2.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.StartApp

/** The home jobs, each from the launcher of a phone in use (stubs.host.Preset: its gadget, records of yesterday and the day before). */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val phone = StartApp()

    @After
    fun tearDown() {
        phone.tearDown()
        System.clearProperty("stubs.gadget.name")
    }

    private fun text(id: String, n: Int = 0) = (phone.find(id, n) as TextView).text.toString()

    @Test
    fun p2HomeShowsTheDayItsProblemsAndTheDayBefore() {
        phone.home("p2")
        // The P2 home is reached through the wait and update screens, in that order.
        assertEquals(listOf(StartActivity::class.java, WaitConnectDeviceActivity::class.java,
                UpdateDataActivity::class.java, MainActivity::class.java), phone.opened)
        phone.until { text("main_battery_life") == "80%" }   // "Charging" until the gadget's first battery report
        assertEquals("80%", text("main_battery_life"))
        assertEquals("Good", text("main_tv_use_eye_status"))
        phone.until { phone.find("item_time", 2).isShown }   // the problems slide in
        // Three problem rows are read by index; the last two share a slot, so duplicate times are
        // expected.
        assertEquals(listOf("15:00-15:30", "08:00-09:00", "08:00-09:00"), (0..2).map { text("item_time", it) })
        // Switching to yesterday changes both the status and the first two data items.
        phone.step("tap img_select_yesterday")
        assertEquals("Excellent", text("main_tv_use_eye_status"))
        assertEquals(listOf("360 lux", "80 min"), (0..1).map { text("item_eye_use_data", it) })
    }

    @Test
    fun p1HomeShowsIndexTilesAndAChartsLists() {
        phone.home("p1")
        phone.until { phone.find("tv_fatigue_number", 0).isShown }   // the index rolls in
        assertEquals("67", text("tv_fatigue_number"))
        phone.until { text("tv_battery_life") == "80%" }   // as on the P2 home
        assertEquals("80%", text("tv_battery_life"))
        phone.step("tap use_eye_info_mean_range_layout")
        assertEquals("近距离用眼平均距离：32 cm", text("tv_info_title"))
        phone.step("tap use_distance_content")
        assertEquals(DataListActivity::class.java, phone.top().javaClass)
        // page 0: the out-of-range slots (under 33 cm); page 1: every slot read in or not worn (outdoors: no row)
        assertEquals(listOf("25cm", "25cm", "25cm", "Not worn"), (0..3).map { text("list_data", it) })
        // The fourth row, the not-worn slot, carries its own time span.
        assertEquals("07:40-08:00", text("list_time", 3))
    }

    @Test
    fun reminderCountsFollowTheSmartToggleAndKeepIt() {
        phone.home("p1")
        phone.step("tap main_shake_setting")
        assertEquals("pelrorix today made 3 reminders to you", text("shake_tip_text"))
        // Turning on toggle_count lowers the count from 3 to 2; after leaving and reopening the
        // screen, the toggle must still be on.
        phone.step("tap toggle_count")
        assertEquals("pelrorix today made 2 reminders to you", text("shake_tip_text"))
        phone.step("tap shake_back")
        phone.step("tap main_shake_setting")
        assertTrue((phone.find("toggle_count", 0) as ToggleButton).isChecked)
        assertEquals("1 times", text("item_bottom", 0))
    }

    @Test
    fun dailyGuideShowsOnTheFirstVisitOnly() {
        phone.home("p2")
        phone.step("tap main_dailyReport_img")
        assertEquals(DailyGuideActivity::class.java, phone.top().javaClass)
        // Three swipes finish the daily guide and open the report. After a 1 s wait and back, the
        // second tap opens the report directly, so the guide counted as seen.
        repeat(3) { phone.step("swipe daily_guide_fragment left") }
        assertEquals(DailyReportActivity::class.java, phone.top().javaClass)
        phone.step("wait 1")
        phone.step("back")
        phone.step("tap main_dailyReport_img")
        assertEquals(DailyReportActivity::class.java, phone.top().javaClass)
    }
}
