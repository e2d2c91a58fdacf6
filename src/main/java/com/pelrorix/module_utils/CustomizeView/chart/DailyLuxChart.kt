/*
 * Adds one yellow reference line at value 200 above the base y-axis, scaled against a maxY of
 * 1000. It also starts the chart with an empty data list. The base axis is drawn first; the line
 * and its white label follow.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import java.util.ArrayList

class DailyLuxChart : BaseChartView {
    private var YAxis: Paint? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * The line's height is mChartHeight * 200 / maxY above mStartHeight. With maxY 1000, it sits
     * one fifth of the way up the chart.
     */
    override fun drawYAxis(canvas: Canvas?) {
        super.drawYAxis(canvas)
        val textHeight = getTextHeight("0", xAxisTextPaint)
        //画Y轴 200
        canvas!!.drawLine(
            0f,
            mStartHeight - mChartHeight * 200 / maxY,
            width.toFloat(),
            mStartHeight - mChartHeight * 200 / maxY,
            YAxis
        )
        canvas!!.drawText(
            "200",
            0f,
            mStartHeight - mChartHeight * 200 / maxY - textHeight,
            mTextPaint
        )

    }

    private fun init() {
        YAxis = Paint()
        YAxis!!.color = Color.parseColor("#F8E71C")
        YAxis!!.isAntiAlias = true
        YAxis!!.strokeWidth = 3f
        YAxis!!.style = Paint.Style.STROKE

        mTextPaint = Paint()
        mTextPaint!!.color = Color.parseColor("#FFFFFF")
        mTextPaint!!.isAntiAlias = true
        mTextPaint!!.textSize = sp2px(12)
        mTextPaint!!.style = Paint.Style.STROKE

        maxY = 1000
        // Starting with an empty list lets the base drawing run before any data is supplied.
        dataList = ArrayList()


    }
}
