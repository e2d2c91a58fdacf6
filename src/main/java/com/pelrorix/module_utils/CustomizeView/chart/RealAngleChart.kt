/*
 * Draws a list of angle values as a smoothed curve between two dashed horizontal lines at plus and
 * minus `angle` degrees. The vertical scale maps -90 to 90 degrees onto the content height.
 * `setDataList` or a new `angle` triggers a redraw. `draw` recomputes the content size, plots the
 * curve, then draws the axes over it. Points are spaced a sixth of the width apart, so only
 * indices 0 to 6 land inside the content width.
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
import android.view.View
import com.pelrorix.module_utils.utils.CurveUtil

class RealAngleChart : View {

    private lateinit var mLinePaint: Paint
    private lateinit var mCirclePaint: Paint
    private lateinit var mTextPaint: Paint
    private lateinit var mAxis: Paint
    internal var width:Int=0
    internal var height:Int=0
    private lateinit var dataList: List<Int>
    private lateinit var dataXList:MutableList<Float>
    private lateinit var dataYList:MutableList<Float>
    /**
     * Number of straight segments sampled along each curve piece returned by CurveUtil.
     */
    private val STEPS=12
    /**
     * Degrees at which the two dashed limit lines sit, above and below the middle; assigning it
     * redraws the view.
     */
    var angle=15
        set(value) {
            field=value
            invalidate()
        }


    constructor(context: Context) : super(context,null){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?):super(context,attrs){
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):super(context,attrs,defStyleAttr){
        init()
    }

    /**
     * Keeps the list by reference and drops cached coordinates; drawData rebuilds both coordinate
     * lists on every pass anyway.
     */
    fun setDataList(dataList: List<Int>){
        this.dataList=dataList
        dataYList.clear()
        dataXList.clear()
        invalidate()
    }

    private fun init() {
        mLinePaint = Paint().apply {
            color = Color.parseColor("#34B8E9")
            isAntiAlias = true
            strokeWidth = 3F
            style = Paint.Style.STROKE
        }

        val effect = DashPathEffect(floatArrayOf(15F, 7F), 1F)

        mCirclePaint= Paint().apply {
            color = Color.parseColor("#3BCF7B")
            isAntiAlias = true
            strokeWidth = 3F
            style = Paint.Style.FILL
        }

        mAxis = Paint().apply {
            color = Color.parseColor("#8F8F8F")
            textSize=30F
            isAntiAlias = true
            pathEffect=effect
            strokeWidth = 5F
            style = Paint.Style.STROKE
        }

        mTextPaint=Paint().apply {
            color = Color.parseColor("#8F8F8F")
            textSize=30F
            isAntiAlias = true
        }

        dataList= ArrayList()
        dataXList= ArrayList()
        dataYList= ArrayList()
    }

    /**
     * A wrap_content (AT_MOST) dimension defaults to 400 px wide or 600 px tall; when neither mode
     * is AT_MOST, the size set by super.onMeasure stays.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        if (widthMode== MeasureSpec.AT_MOST && heightMode==MeasureSpec.AT_MOST){
            setMeasuredDimension(400
                ,600)
        }else if (widthMode==MeasureSpec.AT_MOST){
            setMeasuredDimension(400,heightSize)
        }else if (heightMode==MeasureSpec.AT_MOST){
            setMeasuredDimension(widthSize,600)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // the view's own size, not the internal content size fields
        width = getWidth() - this.paddingLeft - this.paddingRight
        height = getHeight() - this.paddingTop - this.paddingBottom
        drawData(canvas)
        drawAxis(canvas)
    }

    private fun drawAxis(canvas: Canvas) {
        // Pixels per degree, e.g. height 360 gives r = 2, so with angle 15 the lower line sits at
        // paddingTop + 210.
        val r: Float = height.toFloat() / 180
        // The minus label goes below its line, with its baseline pushed down by the text height
        // plus 10 px.
        canvas.drawText("-$angle°"
            , paddingLeft.toFloat()
            , paddingTop + (90+angle) * r
                    + getTextHeight("5", mTextPaint) + 10, mTextPaint)
        val path = Path()
        path.moveTo(paddingLeft.toFloat(), (paddingTop + (90 + angle) * r))
        path.lineTo((getWidth() - paddingRight).toFloat(), (paddingTop + (90 + angle) * r))
        canvas.drawPath(path, mAxis)
        path.reset()

        // The plus label's baseline sits just above its line, raised by a quarter of the text
        // height.
        canvas.drawText("$angle°"
            , paddingLeft.toFloat()
            , paddingTop + (90- angle) * r
                    - getTextHeight("5", mTextPaint) / 4, mTextPaint)
        path.moveTo(paddingLeft.toFloat(), paddingTop+(90-angle)*r)
        path.lineTo((getWidth() - paddingRight).toFloat(), paddingTop + r * (90 - angle))
        canvas.drawPath(path, mAxis)
    }

    private fun drawData(canvas: Canvas) {
        if (dataList.size>1){
            val path =Path()
            val r: Float = height.toFloat() / 180
            // Superseded by the moveTo to the first curve point further down, so this start point
            // draws nothing.
            path.moveTo(0F,height.toFloat())
            dataXList.clear()
            dataYList.clear()
            var i=0
            for (j in dataList.indices){
                // Integer division first: width 600 gives 100 px per step, with x starting at 0
                // and no padding offset.
                val x1: Float = j*((width)/6).toFloat()
                // Value 0 lands at mid height, 90 at the top and -90 at the bottom, e.g. 0 with
                // height 360 gives y = 180.
                val y1: Float = height.toFloat() - (dataList[j]+90) * r
                dataXList.add(x1)
                dataYList.add(y1)
                if (j == dataList.size - 1) {
                    // Marks only the last point, shifted 7 px left so the radius-7 dot ends at the
                    // point.
                    canvas.drawCircle(x1 - 7, y1, 7F, mCirclePaint)
                }
            }
            // X and Y are fitted separately; piece i of each list is evaluated with the same t, so
            // their indices must stay paired.
            val listY = CurveUtil.calculate(dataYList)
            val listX = CurveUtil.calculate(dataXList)
            path.moveTo(listX[0].eval(0f), listY[0].eval(0f))
            while (i < listX.size){
                //划线计算
                for (ts in 1..STEPS) {
                    val t: Float = ts.toFloat() / STEPS
                    // Keeps sampled points inside a band 5 px from the top and bottom edges;
                    // values below 4 are pulled to 5.
                    if (listY[i].eval(t)>height-5){
                        path.lineTo(listX[i].eval(t), height.toFloat()-5)
                    }else if (listY[i].eval(t)<4){
                        path.lineTo(listX[i].eval(t), 5F)
                    }else
                        path.lineTo(listX[i].eval(t), listY[i].eval(t))
                }
                i++
            }
            canvas.drawPath(path, mLinePaint)
        }
    }

    /**
     * Returns the bounds' bottom plus their height, used as a vertical offset for axis labels;
     * paint must not be null.
     */
    fun getTextHeight(text: String, paint: Paint?): Int {
        val rect = Rect()
        paint!!.getTextBounds(text, 0, text.length, rect)
        return rect.bottom + rect.height()
    }

}
