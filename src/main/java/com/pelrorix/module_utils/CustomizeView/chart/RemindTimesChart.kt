/*
 * Sets up a BaseChartView with white paints and a maximum of 50, then labels its Y axis from 10
 * through 50.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class RemindTimesChart : BaseChartView {
    private var YAxis: Paint? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        mDataPaint = Paint()
        mDataPaint!!.setColor(Color.parseColor("#FFFFFF"))
        mDataPaint!!.setAntiAlias(true)
        mDataPaint!!.setStrokeWidth(3f)
        mDataPaint!!.setStyle(Paint.Style.STROKE)

        mTextPaint = Paint()
        mTextPaint!!.setColor(Color.parseColor("#FFFFFF"))
        mTextPaint!!.setAntiAlias(true)
        mTextPaint!!.setTextSize(sp2px(12))
        mTextPaint!!.setStyle(Paint.Style.STROKE)

        // drawYAxis divides by this maximum, so the label 50 lands at the chart top.
        setMaxY(50)
    }

    override fun drawYAxis(canvas: Canvas?) {
        super.drawYAxis(canvas)
        val textHeight = getTextHeight("0", getXAxisTextPaint()).toDouble()
        // Reserves four and a half label heights plus the title height; labels rise from
        // mStartHeight, two label heights above the bottom.
        mChartHeight = (height - titleH - textHeight * 4.5).toFloat()
        mStartHeight = height - (2 * textHeight).toInt()
        for (i in 1..5) {
            // Each label sits at mStartHeight minus mChartHeight·10i/50; e.g. mChartHeight 400
            // puts them 80 px apart.
            canvas!!.drawText(
                    (10 * i).toString(),
                    0f,
                    (mStartHeight - mChartHeight * 10 * i / getMaxY()),
                    mTextPaint!!)
        }
    }





}
