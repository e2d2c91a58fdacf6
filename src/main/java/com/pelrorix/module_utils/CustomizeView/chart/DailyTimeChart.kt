/*
 * Draws a daily trend chart: a title, a row of time labels near the bottom and, once hasValidData
 * is true, a dashed line joining one circle per TrendBean, with its value or a no-data text under
 * each point. onDraw first fixes the 5% left margin. drawXAxis then measures the title into
 * titleH, and drawData reads titleH for its vertical offsets, so the axis must be drawn before the
 * data. Both loops step across dataList by 15% of the width, so seven entries reach from 5% to
 * 95%.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.pelrorix.module_utils.CustomizeView.TrendBean
import com.pelrorix.module_utils.R

import java.util.ArrayList

class DailyTimeChart  : View{
    private lateinit var titleTextPaint: Paint
    /**
     * Pixel height that the value range is spread over; drawData and drawXAxis both recompute it
     * on each draw.
     */
    var mChartHeight: Float = 0f
    var mChartWidth: Float = 0f
    var maxY: Int = 0
    var minY: Float = 0f
    /**
     * Baseline for the time labels, two text heights above the bottom edge.
     */
    var mStartWidth: Int = 0
    var mStartHeight: Int = 0
    private lateinit var dataTextPaint: Paint
    var xAxisTextPaint: Paint?=null
    var pathEffectDataPaint: Paint?=null
    private var circleBackgroundPaint: Paint?=null
    var circleNoDataPaint: Paint?=null
    var circlePaint: Paint?=null
    var dataList: List<TrendBean>? = null
    /**
     * The JvmName keeps this function apart from the property's generated setter. Calling it
     * redraws the view, while assigning the property directly does not.
     */
    @JvmName("updateDataList") fun setDataList(dataList: List<TrendBean>?) { this.dataList = dataList; invalidate() }
    /**
     * Gates drawData. It starts false, so only the title and time labels are drawn until a caller
     * sets it.
     */
    var hasValidData=false
    /**
     * Written by drawXAxis and read by drawData within the same onDraw pass.
     */
    var titleH=0
    /**
     * Delegates with null attributes, so init still runs.
     */
    constructor(context: Context):this(context,null)

    /**
     * This constructor calls init(), which creates the paints and the empty dataList that onDraw
     * relies on.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 获取宽-测量规则的模式和大小
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)

        // 获取高-测量规则的模式和大小
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        // 当布局参数设置为wrap_content时，设置默认值
        if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, 600)// 宽 高
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, heightSize)
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 600)
        }
    }

    private fun init(){
        xAxisTextPaint = Paint()
        xAxisTextPaint!!.setColor(Color.parseColor("#FFFFFF"))
        xAxisTextPaint!!.setTextSize(sp2px(10))
        xAxisTextPaint!!.setAntiAlias(true)

        titleTextPaint= Paint()
        titleTextPaint.setColor(Color.parseColor("#FFFFFF"))
        titleTextPaint.setTextSize(sp2px(13))
        titleTextPaint.setAntiAlias(true)

        dataTextPaint = Paint()
        dataTextPaint.setColor(Color.parseColor("#FFFFFF"))
        dataTextPaint.setTextSize(sp2px(10))
        dataTextPaint.setAntiAlias(true)

        pathEffectDataPaint = Paint()
        pathEffectDataPaint!!.setColor(Color.parseColor("#FFFFFF"))
        pathEffectDataPaint!!.setAntiAlias(true)
        pathEffectDataPaint!!.setStrokeWidth(3f)
        pathEffectDataPaint!!.setStyle(Paint.Style.STROKE)
        var pathEffect = DashPathEffect(floatArrayOf(7f, 7f), 0f)
        pathEffectDataPaint!!.setPathEffect(pathEffect)

        circleBackgroundPaint = Paint()
        circleBackgroundPaint!!.setColor(Color.parseColor("#4DFFFFFF"))
        circleBackgroundPaint!!.setAntiAlias(true)
        circleBackgroundPaint!!.setStrokeWidth(3f)
        circleBackgroundPaint!!.setStyle(Paint.Style.FILL)

        circleNoDataPaint = Paint()
        circleNoDataPaint!!.setColor(Color.parseColor("#FFFFFF"))
        circleNoDataPaint!!.setAntiAlias(true)
        circleNoDataPaint!!.setStrokeWidth(3f)
        circleNoDataPaint!!.setStyle(Paint.Style.FILL)

        circlePaint = Paint()
        circlePaint!!.setColor(Color.parseColor("#999999"))
        circlePaint!!.setAntiAlias(true)
        circlePaint!!.setStrokeWidth(3f)
        circlePaint!!.setStyle(Paint.Style.FILL)
        dataList = ArrayList()
    }

    override fun onDraw(canvas: Canvas?) {
        mStartWidth = (width * 0.05).toInt()
        drawXAxis(canvas)
        if (hasValidData){
            drawData(canvas!!)
        }
    }

    private fun drawData(canvas: Canvas){
        var h= getTextHeight("0", xAxisTextPaint)
        // Leaves room for the title, eight text heights and an 8sp top offset.
        mChartHeight = height - titleH - h*8 - sp2px(8)
        mStartHeight = height-h*2
        var ratio=0f
        // On an empty list, ratio stays 0 and the loop below draws nothing.
        if (dataList!!.size>0){
            maxY = dataList!!.maxBy { it.value }!!.value
            minY = dataList!!.minBy { it.value }!!.value.toFloat()
            // When all values are equal, every point sits half a chart height up. For example, if
            // all values are 40 (or 0), ratio is h/2 and minY is 39 (or -1), so the offset is h/2.
            if (maxY.toFloat()==minY){
                ratio=(mChartHeight)/2
                minY-=1
            }else{
                // Pixels per unit. For values 10 and 50 with a 400 px chart height, ratio is 10.
                // Value 50 lands at y = 0 + titleH + 8sp (the top) and value 10 lands at 400 +
                // titleH + 8sp.
                ratio=(mChartHeight)/(maxY-minY)
            }
        }
        var path=Path()
        var xOffset=0
        for (j in dataList!!.indices){
            var w=(mStartWidth + xOffset).toFloat()+sp2px(8)
            var yaxis=(mChartHeight - (dataList!![j].value-minY)* ratio)+titleH+sp2px(8)
            // Every point except the last also draws the dashed segment to the next point. The
            // segment is drawn before the circles so they cover the line ends.
            if (j<dataList!!.size-1){
                var x=(mStartWidth + (width*0.9/6).toInt() + xOffset).toFloat()+sp2px(8)
                var nextY=(mChartHeight - (dataList!![j+1].value-minY) * ratio)+titleH+sp2px(8)
                // One Path is reused, so it must be cleared before each segment.
                path.reset()
                path.moveTo(w,yaxis)
                path.lineTo(x,nextY)
                canvas.drawPath(path,pathEffectDataPaint!!)
                // An 8sp translucent halo, then a 4sp core: grey for valid entries, white for
                // entries without data.
                canvas.drawCircle(w,yaxis,sp2px(8),circleBackgroundPaint!!)
                if (dataList!![j].valid) {
                    canvas.drawCircle(w, yaxis, sp2px(4), circlePaint!!)
                    // The text is centred on the point and placed titleH plus 8sp below it.
                    canvas.drawText(dataList!![j].value.toString(), w - dataTextPaint.measureText(dataList!![j].value.toString()) / 2, yaxis+sp2px(8) + titleH, dataTextPaint)
                }else{
                    canvas.drawCircle(w, yaxis, sp2px(4), circleNoDataPaint!!)
                    canvas.drawText(resources.getString(R.string.no_data), w - dataTextPaint.measureText(resources.getString(R.string.no_data)) / 2,  yaxis+sp2px(8) + titleH, dataTextPaint)
                }
            }else{
                canvas.drawCircle(w,yaxis,sp2px(8),circleBackgroundPaint!!)
                if (dataList!![j].valid) {
                    canvas.drawCircle(w, yaxis, sp2px(4), circlePaint!!)
                    // On the last point the text ends at the point instead of being centred, which
                    // keeps it from running past the right edge.
                    canvas.drawText(dataList!![j].value.toString(), w - dataTextPaint.measureText(dataList!![j].value.toString()), yaxis+sp2px(8) + titleH, dataTextPaint)
                }else{
                    canvas.drawCircle(w, yaxis, sp2px(4), circleNoDataPaint!!)
                    canvas.drawText(resources.getString(R.string.no_data), w - dataTextPaint.measureText(resources.getString(R.string.no_data)),  yaxis+sp2px(8) + titleH, dataTextPaint)
                }
            }
            xOffset += (width*0.9/6).toInt()
        }
    }

    private fun drawXAxis(canvas: Canvas?){
        var h= getTextHeight("0", xAxisTextPaint)
        var title=resources.getString(R.string.time_chart_title)
        titleH = getTextHeight(title, this.titleTextPaint)
        mChartHeight = height - titleH - h*8 - sp2px(8)
        mStartHeight = height-h*2
        // Baseline is paddingTop plus titleH, so the top of the title sits near the top padding.
        canvas!!.drawText(resources.getString(R.string.time_chart_title),paddingStart.toFloat(),paddingTop.toFloat()+titleH,titleTextPaint)
        var xOffset=0
        for (i in dataList!!.indices){
                // Labels move left by 2sp, and the last one by 5sp.
                if (i!=dataList!!.size-1){
                    canvas.drawText(dataList!![i].time,mStartWidth + xOffset.toFloat() - sp2px(2),mStartHeight.toFloat(),xAxisTextPaint!!)
                }else{
                    canvas.drawText(dataList!![i].time,mStartWidth + xOffset.toFloat() - sp2px(5),mStartHeight.toFloat(),xAxisTextPaint!!)
                }
                xOffset += (width*0.9/6).toInt()
        }
    }
    
    /**
     * Converts sp to pixels with the display metrics. At a scale factor of 2, sp2px(8) returns
     * 16f.
     */
    fun sp2px(value : Int) : Float{
         return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics)
    }

    fun getCircleBackgroundPaint(): Paint? {
        return circleBackgroundPaint
    }

    /**
     * A new paint takes effect on the next draw for the 8sp halo circles.
     */
    fun setCircleBackgroundPaint(circleBackgroundPaint: Paint?) {
        this.circleBackgroundPaint = circleBackgroundPaint
    }

    /**
     * The bounds are relative to the baseline, so the result is bottom − top + bottom. For "0" the
     * bottom is about zero, which gives roughly the height above the baseline. Descenders count
     * twice.
     */
    fun getTextHeight(text: String,paint: Paint?): Int {
            val rect = Rect()
            paint!!.getTextBounds(text, 0, text.length, rect)
            return rect.height()+rect.bottom
        }
}
