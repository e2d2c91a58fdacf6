/*
 * Robolectric tests of the thresholds and branches in the daily screens, driven directly instead
 * of through an app launch. report() opens DailyReportActivity with a key extra that chooses its
 * fragment, and data() turns JSON into a Data bean. Tests post a FLASH_DATA DailyMsgEvent to a
 * fragment's getMsgEvent and read the views. Others call DailyP1Activity.getJudgeReason, tap hour
 * arrows with no data, and destroy DailyTimeActivity before its request returns.
 */
package com.pelrorix.module_daily

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.pelrorix.module_daily.activity.DailyP1Activity
import com.pelrorix.module_daily.activity.DailyReportActivity
import com.pelrorix.module_daily.activity.DailyTimeActivity
import com.pelrorix.module_daily.other.DailyDimensionFragment
import com.pelrorix.module_daily.other.DailyMsgEvent
import com.pelrorix.module_daily.other.DailyTimeFragment
import com.pelrorix.module_network.Bean.Data
import com.pelrorix.module_utils.CustomizeView.DailyCardView
import com.pelrorix.module_utils.utils.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The thresholds and branches the daily reports rest on. */
@RunWith(RobolectricTestRunner::class)
class DailyRulesTest {
    private fun data(json: String) = Gson().fromJson(json, Data::class.java)

    private fun report(key: String): DailyReportActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DailyReportActivity::class.java).putExtra("key", key)
        val activity = Robolectric.buildActivity(DailyReportActivity::class.java, intent).setup().get()
        // Idling runs the work posted to the main thread, so the fragments exist before the caller
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun cardsWarnJustPastTheirThresholds() {
        val activity = report("dime")
        val fragment = activity.fragmentManager.fragments.filterIsInstance<DailyDimensionFragment>()[0]
        val cards = listOf(R.id.daily_outdoor_btn, R.id.daily_distance_btn, R.id.daily_time_btn, R.id.daily_lux_btn,
                R.id.daily_angle_btn, R.id.daily_shake_btn).map { activity.findViewById<DailyCardView>(it) }
        fun show(json: String): List<Any> {
            fragment.getMsgEvent(DailyMsgEvent(data(json), DailyMsgEvent.FLASH_DATA))
            // A card with a visible warning tag gets a leading "!", so one list shows both the
            // value and whether it warns.
            return cards.map { if (it.dailyTag.visibility == View.VISIBLE) "!" + it.dailyData.text else it.dailyData.text.toString() }
        }
        // Just past each limit, 119 min outdoors, 181 min reading, 199 lux and 16 ° all warn. 33
        // cm does not, and a count of 0 shows "0 times".
        assertEquals(listOf("!119 min", "33 cm", "!181 min", "!199 lux", "!16 °", "0 times"),
                show("""{"outsideTime":119,"dis":33,"readTime":181,"lux":199,"angle":16,"nearWorkWarnCount":0}"""))
        // At 120, 180, 200 and -15 nothing warns, but 32 cm does. A count of -1 shows "No data".
        assertEquals(listOf("120 min", "!32 cm", "180 min", "200 lux", "-15 °", "No data"),
                show("""{"outsideTime":120,"dis":32,"readTime":180,"lux":200,"angle":-15,"nearWorkWarnCount":-1}"""))
        // -1 on every field, with -181 for the angle, gives "No data" on all six cards.
        assertEquals(List(6) { "No data" },
                show("""{"outsideTime":-1,"dis":-1,"readTime":-1,"lux":-1,"angle":-181,"nearWorkWarnCount":-1}"""))
    }

    @Test
    fun hourShowsNoDataNoProblemOrOneWarningPerReasonBit() {
        // DAILY_TIME starts at 2, the third hour below, and is expected to be 0 after two taps on
        // pre_hour.
        SPUtil.put(RuntimeEnvironment.getApplication(), "DAILY_TIME", 2)
        val activity = report("time")
        val fragment = activity.fragmentManager.fragments.filterIsInstance<DailyTimeFragment>()[0]
        val hours = """[{"problemCnt":-1,"judgeReason":-1},{"problemCnt":0,"judgeReason":0},
            {"problemCnt":3,"judgeReason":21,"lux":150,"dis":40,"angleZ":-20,"readTime":60}]"""
        fragment.getMsgEvent(DailyMsgEvent(data("""{"trendList":$hours}"""), DailyMsgEvent.FLASH_DATA))
        val status = activity.findViewById<ViewGroup>(R.id.daily_show_status)
        // A row is either a warning layout holding warning_data or a plain TextView for the
        // no-problem and no-data cases.
        fun shown() = (0 until status.childCount).map { (status.getChildAt(it).findViewById<TextView>(R.id.warning_data) ?: status.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("150 lux", "-20 °", "60 min"), shown())
        activity.findViewById<View>(R.id.pre_hour).performClick()
        // problemCnt 0 shows the single no-problem text.
        assertEquals(listOf(activity.getString(R.string.daily_no_problem)), shown())
        activity.findViewById<View>(R.id.pre_hour).performClick()
        // problemCnt -1 shows "No data".
        assertEquals(listOf("No data"), shown())
        assertEquals(0, SPUtil.get(activity, "DAILY_TIME", 2))
    }

    @Test
    fun p1ReasonsReadInTheScreensOrder() {
        val activity = Robolectric.buildActivity(DailyP1Activity::class.java).setup().get()
        // Worked cases: 1 gives one reason, 9 and 6 give two, 19 gives three, and -1 gives no
        // data. The reasons always come in the screen's fixed order.
        assertEquals(listOf("阅读光照", "阅读光照、户外时长", "用眼距离、角度", "用眼距离、时长、阅读光照", "无数据"),
                listOf(1, 9, 6, 19, -1).map { activity.getJudgeReason(it) })
    }

    /** No server answers here, so no hour comes: the user taps the next-hour arrows the screens show. */
    @Test
    fun hourArrowsWithNoHoursTapSafely() {
        val arrows = listOf(Robolectric.buildActivity(DailyP1Activity::class.java).setup().get().findViewById<View>(R.id.img_select_next_hour),
                report("time").findViewById<View>(R.id.next_hour))
        // Only arrows on screen are tapped. The test passes as long as no click throws.
        arrows.filter { it.isShown }.forEach { it.performClick() }
    }

    @Test
    fun trendReplyAfterLeavingTouchesNothing() {
        Robolectric.buildActivity(DailyTimeActivity::class.java).create().destroy()
        // The sleep gives the failed request time to post its result before the looper is idled.
        Thread.sleep(2000)   // no server listens, so the request fails at once
        shadowOf(Looper.getMainLooper()).idle()
        // No toast means the late reply did not act on the destroyed screen.
        assertNull(ShadowToast.getLatestToast())
    }
}
