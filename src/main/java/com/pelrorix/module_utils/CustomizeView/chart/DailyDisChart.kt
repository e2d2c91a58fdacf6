/*
 * Replaces the base y-axis drawing entirely with fixed gridlines for a 0–120 or a 0–60 scale,
 * chosen from maxY. A yellow threshold line at 33 comes first, then white-labelled lines at 60
 * and, on the larger scale, 120. maxY is never set here, so whoever configures the chart must set
 * it before drawing. The paints come from init, which the constructor runs after the base
 * constructor.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class DailyDisChart: BaseChartView {

    private var mSize: Int = 0
    private var maxPaint: Paint? = null

    constructor(context: Context): this(context,null)
    constructor(context: Context, attrs: AttributeSet?): super(context,attrs) {
        init()
    }

   /**
    * maxPaint draws only the threshold line at 33, so it stands apart from the ordinary xAxis
    * lines. mTextPaint is replaced with a white 12sp paint for every label.
    */
   fun init() {
        maxPaint = Paint()
        maxPaint!!.color = Color.parseColor("#F8E71C")
        maxPaint!!.textSize = sp2px(10)
        maxPaint!!.isAntiAlias = true
        maxPaint!!.strokeWidth = 3f
        maxPaint!!.style = Paint.Style.STROKE

       mTextPaint = Paint()
       mTextPaint!!.color = Color.parseColor("#FFFFFF")
       mTextPaint!!.textSize = sp2px(12)
       mTextPaint!!.isAntiAlias = true
    }

    /**
     * super.drawYAxis is not called, so only the lines drawn here appear on the y-axis.
     */
    override fun drawYAxis(canvas: Canvas?) {
        val textHeight = getTextHeight("0", xAxisTextPaint)
        // Only exactly 120 selects this scale; any other maxY is drawn on the 60 scale below.
        if (maxY == 120) {
            //画Y轴 0-33
            canvas!!.drawText(
                "33",
                0f,
                mStartHeight - (mChartHeight / 120) * 33 - textHeight,
                mTextPaint
            )
            //画Y轴 0-33
            canvas!!.drawLine(
                0f,
                mStartHeight - (mChartHeight / 120) * 33,
                width.toFloat(),
                mStartHeight - (mChartHeight / 120) * 33,
                maxPaint
            )

            //画Y轴 60
            canvas!!.drawText(
                "60",
                0f,
                mStartHeight - (mChartHeight / 120) * 60 - textHeight,
                mTextPaint
            )
            // For example, with mChartHeight 240 the line for 33 is 66 px above mStartHeight and
            // the line for 60 is 120 px above it.
            canvas!!.drawLine(
                0f,
                mStartHeight - (mChartHeight / 120) * 60,
                width.toFloat(),
                mStartHeight - (mChartHeight / 120) * 60,
                xAxis
            )

            //画Y轴 120
            canvas!!.drawText("120", 0f, mStartHeight - mChartHeight-textHeight, mTextPaint)
            // 120 of 120 is the full chart height, so this line marks the top of the plot area.
            canvas!!.drawLine(0f, mStartHeight - mChartHeight, width.toFloat(), mStartHeight - mChartHeight, xAxis)
        }
        else {
            //画Y轴 0-33
            canvas!!.drawText(
                "33",
                0f,
                mStartHeight - (mChartHeight / 60) * 33 - textHeight,
                mTextPaint
            )
            //画Y轴 0-33
            canvas!!.drawLine(
                0f,
                mStartHeight - (mChartHeight / 60) * 33,
                width.toFloat(),
                mStartHeight - (mChartHeight / 60) * 33,
                maxPaint
            )
            //画Y轴 60
            canvas!!.drawText(
                "60",
                0f,
                mStartHeight - mChartHeight - textHeight,
                mTextPaint
            )
            // On the 60 scale, the top of the plot area is the line labelled 60.
            canvas!!.drawLine(0f, mStartHeight - mChartHeight, width.toFloat(), mStartHeight - mChartHeight, xAxis)
        }
    }
}
