/*
 * Adds two horizontal reference lines to the base chart's y-axis, at scale values 45 and 15,
 * labelled "15°" and "-15°". The labels are the scale value minus 30. The base axis is drawn
 * first, then these lines and labels are drawn over it. The scale top is fixed at 60 in init, so
 * the height fraction of each line depends on that value.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class DailyAngleChart : BaseChartView {
    private var YAxis: Paint? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    override fun drawYAxis(canvas: Canvas?) {
        super.drawYAxis(canvas)
        // Each label is lifted one text height above its line so the text does not sit on the
        // stroke.
        val textHeight = getTextHeight("0", xAxisTextPaint)
        //画Y轴 +15°（刻度值45）
        canvas!!.drawLine(
            0f,
            mStartHeight - mChartHeight * 45 / maxY,
            width.toFloat(),
            mStartHeight - mChartHeight * 45/ maxY,
            YAxis
        )
        canvas!!.drawText(
            "15°",
            0f,
            mStartHeight - mChartHeight * 45 / maxY - textHeight,
            mTextPaint
        )
        //画Y轴 -15°（刻度值15）
        canvas!!.drawLine(
            0f,
            mStartHeight - mChartHeight * 15/ maxY,
            width.toFloat(),
            mStartHeight - mChartHeight * 15 / maxY,
            YAxis
        )
        canvas!!.drawText(
            "-15°",
            0f,
            mStartHeight - mChartHeight * 15 / maxY - textHeight,
            mTextPaint
        )
    }

    private fun init() {
        YAxis = Paint()
        YAxis!!.color = Color.parseColor("#FFFFFF")
        YAxis!!.isAntiAlias = true
        YAxis!!.strokeWidth = 3f
        YAxis!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#FFFFFF")
        mTextPaint!!.isAntiAlias = true
        mTextPaint!!.textSize = sp2px(12)
        mTextPaint!!.style = Paint.Style.STROKE

        // With maxY at 60, value 45 sits at 0.75 and value 15 at 0.25 of mChartHeight above
        // mStartHeight.
        maxY = 60

    }
}
