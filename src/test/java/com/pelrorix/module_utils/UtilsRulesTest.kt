/*
 * Robolectric tests that pin the module's validators, curve fitting, custom views and charts
 * against the project's own layouts and strings. Each test builds its subject in code or from a
 * layout's attribute set, and then drives it by a direct call, a simulated focus loss or a
 * synthetic MotionEvent. It then checks a return code, the field's text, the latest toast or the
 * value a callback received. No state is shared between tests, and each one takes the application
 * from RuntimeEnvironment. Views are laid out at a fixed size before they are drawn or touched.
 */
package com.pelrorix.module_utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Xml
import android.view.MotionEvent
import android.view.View.MeasureSpec
import android.widget.Toast
import com.pelrorix.module_utils.CustomizeView.CustomSeekBar
import com.pelrorix.module_utils.CustomizeView.DailyCardView
import com.pelrorix.module_utils.CustomizeView.DailyWarningItem
import com.pelrorix.module_utils.CustomizeView.EyeDataEdit
import com.pelrorix.module_utils.CustomizeView.ShakTipItem
import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.CustomizeView.UseEyeInfoItem
import com.pelrorix.module_utils.CustomizeView.chart.BaseChartView
import com.pelrorix.module_utils.CustomizeView.chart.DailyAngleChart
import com.pelrorix.module_utils.CustomizeView.chart.DailyDisChart
import com.pelrorix.module_utils.CustomizeView.chart.DailyLuxChart
import com.pelrorix.module_utils.CustomizeView.chart.DailyTimeChart
import com.pelrorix.module_utils.CustomizeView.chart.MainIndexChart
import com.pelrorix.module_utils.CustomizeView.chart.RealLuxChart
import com.pelrorix.module_utils.CustomizeView.chart.RealTimeDisChart
import com.pelrorix.module_utils.CustomizeView.chart.RemindTimesChart
import com.pelrorix.module_utils.CustomizeView.chart.SingleView
import com.pelrorix.module_utils.utils.CheckUtil
import com.pelrorix.module_utils.utils.CurveUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The rules the account and setting screens rest on, on the project's own resources. */
@RunWith(RobolectricTestRunner::class)
class UtilsRulesTest {

    @Test
    fun registerChecksTellEmptyWrongAndGood() {
        // The asserted codes are -1 for blank input, 1 for input that breaks a rule and 0 for
        // input that passes. Here a 5- or 13-character password is refused, "  abc123  " passes
        // with its spaces, a repeat with a leading space matches, and "Male" passes where "male"
        // does not.
        assertEquals(-1, CheckUtil.checkUsername("   "))
        assertEquals(0, CheckUtil.checkUsername("a@b.example"))
        assertEquals(-1, CheckUtil.checkCode(""))
        assertEquals(0, CheckUtil.checkCode("123456"))
        assertEquals(-1, CheckUtil.checkPassword(" "))
        assertEquals(1, CheckUtil.checkPassword("12345"))
        assertEquals(1, CheckUtil.checkPassword("1234567890123"))
        assertEquals(0, CheckUtil.checkPassword("  abc123  "))
        assertEquals(-1, CheckUtil.checkPasswordAgain("abc123", ""))
        assertEquals(1, CheckUtil.checkPasswordAgain("abc123", "abc124"))
        assertEquals(0, CheckUtil.checkPasswordAgain("abc123", " abc123"))
        assertEquals(0, CheckUtil.checkSex("女"))
        assertEquals(0, CheckUtil.checkSex("Male"))
        assertEquals(1, CheckUtil.checkSex("male"))
        assertEquals(-1, CheckUtil.checkSex(""))
    }

    @Test
    fun curvePassesThroughEveryKnot() {
        // Four knots give three cubic segments, one per gap. Segment i must start at knot i at t=0
        // and end at knot i+1 at t=1, within 1e-4; segment 1, for example, runs from 40 to 25.
        val knots = listOf(10f, 40f, 25f, 60f)
        val cubics = CurveUtil.calculate(knots)
        assertEquals(3, cubics.size)
        for (i in cubics.indices) {
            assertEquals(knots[i], cubics[i].eval(0f), 1e-4f)
            assertEquals(knots[i + 1], cubics[i].eval(1f), 1e-4f)
        }
    }

    @Test
    fun eyeDataEditorClampsAndRoundsOnFocusLoss() {
        val context = RuntimeEnvironment.getApplication()
        val parser = context.resources.getLayout(R.layout.eye_data_edit_itm)
        // The editor is inflated with the attribute set of its own layout, not with a null set.
        val edit = EyeDataEdit(context, Xml.asAttributeSet(parser))
        edit.setMark(context)
        val field = edit.edit_eye_data
        field.isEnabled = true

        field.setText("3.369")
        // Focus loss is simulated by calling the field's focus listener directly with hasFocus
        // false.
        field.onFocusChangeListener.onFocusChange(field, false)
        // On focus loss, 3.369 comes back rounded to two decimals.
        assertEquals("3.37", field.text.toString())

        field.setText("12000")
        field.onFocusChangeListener.onFocusChange(field, false)
        // 12000 is clamped to 10000 and the data_correct string is shown as a short toast.
        assertEquals(10000f, field.text.toString().toFloat())
        assertEquals(context.getString(R.string.data_correct), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)

        field.setText("-12000.125")
        field.onFocusChangeListener.onFocusChange(field, false)
        // The lower bound mirrors the upper one: -12000.125 becomes -10000.
        assertEquals(-10000f, field.text.toString().toFloat())
    }

    @Test
    fun viewsMadeInCodeOrFromXmlHaveTheirChildren() {
        val context = RuntimeEnvironment.getApplication()
        // These construct each view in code and call one of its setters, so the test fails if a
        // child that a setter uses was not created.
        EyeDataEdit(context).setMark(context)
        ShakTipItem(context).SetItemTopText("1")
        DailyCardView(context).setShowTag(true)
        assertNotNull(UseEyeInfoItem(context).text_top)
        DailyWarningItem(context, Xml.asAttributeSet(context.resources.getLayout(R.layout.daily_warning_item)))
                .setWarnningTitle("1")
    }

    @Test
    fun chartsMadeInCodeDraw() {
        val context = RuntimeEnvironment.getApplication()
        // The list holds eleven charts; indices 5 to 7 are the three constructor forms of
        // RealTimeDisChart.
        val charts = listOf(BaseChartView(context), DailyTimeChart(context), MainIndexChart(context), RemindTimesChart(context),
                RealLuxChart(context), RealTimeDisChart(context), RealTimeDisChart(context, null, 0), RealTimeDisChart(context, null),
                DailyAngleChart(context), DailyDisChart(context), DailyLuxChart(context))
        (charts[4] as RealLuxChart).setDataList(listOf(300, 500))
        // Only the real-time charts get data here, two values each; the rest draw with whatever
        // they hold by default.
        for (i in 5..7) (charts[i] as RealTimeDisChart).setDataList(listOf(40, 50))
        for (chart in charts) {
            // Each chart is laid out at 1000x600 and drawn onto a bitmap of the same size; the
            // test passes if no draw throws.
            chart.layout(0, 0, 1000, 600)
            chart.draw(Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)))
        }
    }

    @Test
    fun dailyTimeChartPlacesAllZeroDays() {
        val chart = DailyTimeChart(RuntimeEnvironment.getApplication(), null)
        chart.layout(0, 0, 1000, 600)
        chart.hasValidData = true
        // Seven default TrendBeans are marked valid, so the chart plots a week in which no day
        // carries a value.
        chart.dataList = List(7) { TrendBean() }
        val ys = ArrayList<Float>()
        // This canvas records the y of every circle drawn; at least one must be drawn and none may
        // be NaN.
        chart.draw(object : Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)) {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { ys.add(cy) }
        })
        assertTrue(ys.isNotEmpty() && ys.none { it.isNaN() })
    }

    @Test
    fun seekBarDraggedPastItsLeftEdgeReportsTheFirstSection() {
        val bar = CustomSeekBar(RuntimeEnvironment.getApplication(), null)
        bar.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY))
        var section = -1
        bar.setResponseOnTouch { section = it }
        // An ACTION_UP at x=-1000, far left of the 1000 px bar, must still report section 0.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1000f, 50f, 0))
        assertEquals(0, section)
    }

    @Test
    fun singleViewTapOnABarsLeftHalfSelectsThatBar() {
        val chart = SingleView(RuntimeEnvironment.getApplication())
        chart.setList(List(3) { TrendBean() })
        chart.layout(0, 0, 1000, 500)
        var index = -1
        chart.setListener { index = it }
        // Bar 1 is centred at 172 (136 + 36) and 18 px wide.
        chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 165f, 100f, 0))
        assertEquals(1, index)
    }
}
