/*
 * Draws a strip of equal-width bars, filling only the entries whose value is 1. It can mark which
 * time slots had the flagged state. drawData recomputes the vertical layout from the view's
 * current height and the title's text height before drawing. Bars then advance left to right in
 * steps of 0.9 × width / dataSize.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class DailyOutDoorChart:  BaseChartView {
    constructor(context: Context) : super(context,null)
    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawData(canvas)

    }

    override fun drawData(canvas: Canvas?) {
        val textHeight = getTextHeight("0", xAxisTextPaint).toDouble()
        titleH = getTextHeight(title, titleTextPaint)
        // The plot height leaves room for the title plus 4.5 text heights. The baseline sits 2
        // text heights above the bottom edge.
        mChartHeight = (height - titleH - textHeight * 4.5).toFloat()
        mStartHeight = (height - textHeight * 2).toInt()

        mDataPaint!!.color = Color.parseColor("#66FFFFFF")
        mDataPaint!!.isAntiAlias = true
        mDataPaint!!.strokeWidth = 3f
        mDataPaint!!.style = Paint.Style.FILL

        if (dataList!!.size > 0) {
            val left = mStartWidth
            // For example, with width 1000 and dataSize 24, singleW is 900 / 24 = 37.5, truncated
            // to 37.
            val singleW = (width * 0.9 / dataSize).toInt()
            var distance = 0
            for (i in dataList!!.indices) {
                if (dataList!![i].value == 1) {
                    val top = mStartHeight - mChartHeight

                    //画矩形
                    canvas!!.drawRect(
                        left + distance.toFloat(),
                        top,
                        (left + distance + singleW).toFloat(),
                        (mStartHeight - textHeight).toFloat(),
                        mDataPaint
                    )
                }
                // The offset grows for every entry, whether drawn or not. For example, entry 3
                // always spans left + 111 to left + 148, so unfilled slots leave gaps.
                distance += singleW
            }
        }

    }
}
