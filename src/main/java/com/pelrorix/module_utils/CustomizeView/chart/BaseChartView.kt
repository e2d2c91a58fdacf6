/*
 * Draws a titled line chart with hour-style x labels, sized from the view's own width and height.
 * onLayout derives the horizontal start offset, and drawXAxis derives the vertical baseline
 * (mStartHeight) and plot height (mChartHeight). drawData then uses those values to map each
 * bean's value to a y position. onDraw calls drawXAxis (skipped when chartLength is 0), then the
 * empty drawYAxis hook, then drawData. So the vertical geometry drawData uses comes from drawXAxis
 * in the same pass, or stays at its previous or zero value when that call is skipped.
 */
package com.pelrorix.module_utils.CustomizeView.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.pelrorix.module_utils.CustomizeView.TrendBean

/**
 * Subclasses override drawXAxis, drawYAxis and drawData.
 */
open class BaseChartView : ChartDataView {
    private var mSize = 0
    var mChartWidth = 0f
    var mStartWidth = 0
    var mStartHeight = 0
    var mChartHeight = 0f



    /**
     * Number of x-axis intervals: labels run from 0 to chartLength, so 24 gives 25 tick positions.
     */
    var chartLength = 24 //x轴长度
    /**
     * Number of point slots across 90% of the width; each data step is width*0.9/dataSize pixels.
     */
    var dataSize = 72
    var viewWidth = 0F//图标宽度
    var viewHeight =0F//图表高度
    var titleTextPaint: Paint? = null
    var xAxis: Paint? = null
    var mDataPaint: Paint? = null//数据线画笔
    var pathEffectDataPaint: Paint? = null
    var titleH = 0




    constructor(context: Context) : this(context, null)
    /**
     * Paints and the empty data list are created here, so they exist before the first measure or
     * draw.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initXAxis()
    }



    fun initXAxis() {
        xAxis = Paint()
        xAxis!!.color = Color.parseColor("#FFFFFF")
        xAxis!!.textSize = sp2px(10)
        xAxis!!.isAntiAlias = true
        xAxis!!.strokeWidth = 3f
        xAxis!!.style = Paint.Style.STROKE
        xAxisTextPaint = Paint()
        xAxisTextPaint!!.color = Color.parseColor("#FFFFFF")
        xAxisTextPaint!!.textSize = sp2px(10)
        xAxisTextPaint!!.isAntiAlias = true
        titleTextPaint = Paint()
        titleTextPaint!!.color = Color.parseColor("#FFFFFF")
        titleTextPaint!!.textSize = sp2px(12)
        titleTextPaint!!.isAntiAlias = true
        mDataPaint = Paint()
        mDataPaint!!.color = Color.parseColor("#FFFFFF")
        mDataPaint!!.isAntiAlias = true
        mDataPaint!!.strokeWidth = 3f
        mDataPaint!!.style = Paint.Style.STROKE
        pathEffectDataPaint = Paint()
        pathEffectDataPaint!!.color = Color.parseColor("#FFFFFF")
        pathEffectDataPaint!!.isAntiAlias = true
        pathEffectDataPaint!!.strokeWidth = 3f
        pathEffectDataPaint!!.style = Paint.Style.STROKE
        val effect: PathEffect = DashPathEffect(
            floatArrayOf(
                5f, 4f
            ), 0f
        )
        pathEffectDataPaint!!.pathEffect = effect
        // Replaces any earlier list, so data set before this call is dropped.
        dataList = ArrayList()
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // With width 1080: mSize = 972/52 → 18, and mStartWidth = 972/26 + 54 = 91.38 → 91, the x
        // of the first label and first data point.
        mSize = (width * 0.9 / 52).toInt() //占比方式
        mStartWidth = (width * 0.9 / (chartLength + 2) + width * 0.1 / 2).toInt()

        // The integer mSize/2 truncates: 18/2 = 9, giving 37.38 + 108 - 9 = 136.38.
        mChartWidth =
            (width * 0.9 / (chartLength + 2) + width * 0.1 - mSize / 2).toFloat()

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // AT_MOST (e.g. wrap_content) falls back to 400 px wide and/or 600 px tall; EXACTLY keeps
        // the size chosen by super.onMeasure.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, 600)
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, heightSize)
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 600)
        }
        // width and height are the last laid-out size, so they are 0 before the first layout;
        // onDraw recomputes both.
        viewWidth = (width * 0.9).toFloat()

        viewHeight=  (height*0.8).toFloat()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        viewWidth = (width * 0.9).toFloat()

        viewHeight=  (height*0.8).toFloat()
        if (chartLength != 0) {
            drawXAxis(canvas)
        }
       drawYAxis(canvas)

        drawData(canvas)

    }
    open fun drawYAxis(canvas: Canvas?) {

    }


    open fun drawData(canvas: Canvas?) {
        val mTextHeight = getTextHeight("0", xAxisTextPaint)
        var path = Path()
        var nowWidth = 0
        // With fewer than two beans there is no segment to draw.
        if (dataList!!.size > 1){
            for (i in 0 until dataList!!.size-1) {

                val startWidth = mStartWidth + nowWidth
                // Clamps into 0..maxY and writes the result back into the bean itself, so the
                // caller's object keeps the clamped value.
                if (dataList!![i].value > maxY) {
                    dataList!![i].value = maxY
                } else if (dataList!![i].value < 0) {
                    dataList!![i].value = 0
                }
                if (dataList!![i+1].value > maxY) {
                    dataList!![i+1].value = maxY
                } else if (dataList!![i+1].value < 0) {
                    dataList!![i+1].value = 0
                }

                // Value 0 lands on the baseline mStartHeight, and value maxY lands mChartHeight
                // pixels above it.
                val nowLeftY = mStartHeight - mChartHeight / maxY * dataList!![i].value
                // Horizontal midpoint of the segment; with width 1080 and dataSize 72 the step is
                // 13.5, so this is startWidth + 6.75.
                val nowRightX =
                    (startWidth + width * 0.9 / dataSize / 2).toFloat()
                val nowRightY = mStartHeight - mChartHeight / maxY * dataList!![i + 1].value
                // The right point's valid flag picks the style: an S-shaped cubic curve through
                // both control points at the midpoint when valid, otherwise a dashed straight
                // line.
                if(dataList!![i + 1].valid){
                    canvas!!.let{
                        path.reset()
                        path.moveTo(startWidth.toFloat(), nowLeftY)
                        path.cubicTo(
                            nowRightX,
                            nowLeftY,
                            nowRightX,
                            nowRightY,
                            (startWidth + width * 0.9 / dataSize).toFloat(),
                            nowRightY
                        )
                        it.drawPath(path,mDataPaint!!)
                    }
                }else{
                    canvas!!.let{
                        path.reset()
                        path.moveTo(startWidth.toFloat(), nowLeftY)
                        path.lineTo(
                            (startWidth + width * 0.9 / dataSize).toFloat(),
                            nowRightY
                        )
                        it.drawPath(path,pathEffectDataPaint!!)
                    }
                }

                // The step is truncated to 13 while each segment spans 13.5, so with width 1080
                // and dataSize 72 each segment ends half a pixel past the next start.
                nowWidth += (width * 0.9 / (dataSize)).toInt()

            }
        }
    }
    fun drawChart() {
        invalidate()
    }
    open fun drawXAxis(canvas: Canvas?) {
        val mTextHeight = getTextHeight("0", xAxisTextPaint)
        titleH = getTextHeight(title, titleTextPaint)
        // Plot height leaves room for the title and 4.5 label heights; the baseline sits two label
        // heights above the bottom.
        mChartHeight = (height - titleH - mTextHeight * 4.5).toFloat()
        mStartHeight = height - mTextHeight * 2
        canvas!!.drawText(
            title,
            paddingStart.toFloat(),
            paddingTop.toFloat() + titleH,
            titleTextPaint!!
        )
        //绘制横坐标轴
        if (chartLength>=0){
            var nowWidth = 0
            for (i in 0..chartLength) {
                // Only every third tick is labelled, e.g. 0, 3, …, 24.
                if (i%3==0){
                    canvas.drawText(
                        i.toString(),
                        mStartWidth + nowWidth.toFloat(),
                        (mStartHeight + 1.5 * mTextHeight).toFloat(),
                        xAxisTextPaint!!
                    )
                }

                // Tick spacing is width*0.9/(chartLength+1) truncated: 972/25 = 38.88 → 38.
                nowWidth += (width * 0.9 / (chartLength + 1)).toInt()
            }
        }

    }

    /**
     * sp转px
     */
    fun sp2px(value: Int): Float {
        // Scales by display density and the user's font-size setting.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics
        )
    }

    /**
     * 获取文字高度
     */
    fun getTextHeight(text: String, paint: Paint?): Int {
        val bounds = Rect()
        paint!!.getTextBounds(text, 0, text.length, bounds)
        // Bounds are relative to the baseline (top negative), so this gives height plus the
        // descent below the baseline.
        return bounds.bottom + bounds.height()
    }


}
