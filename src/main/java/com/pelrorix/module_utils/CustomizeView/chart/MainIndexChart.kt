/*
 * Extends BaseChartView with a yellow horizontal reference line marking value 50, and a "50" label
 * drawn above it. init fixes maxY at 100 and sets up the white text paint that the label uses.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import java.util.ArrayList

class MainIndexChart : BaseChartView {
    private lateinit var YAxis:Paint

    constructor(context: Context):this(context,null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    private fun init(){
        YAxis=Paint()
        YAxis.setColor(Color.parseColor("#F8E71C"))
        YAxis.setAntiAlias(true)
        YAxis.setStrokeWidth(3f)
        YAxis.setStyle(Paint.Style.STROKE)

        setMTextPaint(Paint())
        getMTextPaint()!!.setColor(Color.parseColor("#FFFFFF"))
        getMTextPaint()!!.setAntiAlias(true)
        getMTextPaint()!!.setTextSize(sp2px(12))
        getMTextPaint()!!.setStyle(Paint.Style.STROKE)
        // With maxY at 100, the 50 line in drawYAxis sits halfway up mChartHeight.
        maxY=100
        dataList = ArrayList()
    }

    override fun drawYAxis(canvas: Canvas?) {
        // The base axis is drawn first, so the reference line and its label lie on top of it.
        super.drawYAxis(canvas)
        var h= getTextHeight("0", getXAxisTextPaint())
        // y = mStartHeight − mChartHeight·50/maxY. For example, with mStartHeight 500,
        // mChartHeight 400 and maxY 100, the line is at y 300 and runs across the full width.
        canvas!!.drawLine(0f,mStartHeight.toFloat()-mChartHeight*(50)/maxY,width.toFloat(),mStartHeight-mChartHeight*(50)/maxY,YAxis)
        canvas.drawText("50",0f,mStartHeight-mChartHeight*(50)/maxY-h,getMTextPaint()!!)
    }
}
