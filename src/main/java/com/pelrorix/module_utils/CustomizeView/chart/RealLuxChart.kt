/*
 * Draws a smoothed light-level curve under five dashed reference lines labelled from 200 lux up to
 * 1000 lux and more. setDataList stores integer lux samples and requests a redraw. Each draw pass
 * measures the padded area into width and height, plots the curve with drawData, then paints the
 * grid with drawAxis on top. drawData rebuilds dataXList and dataYList every pass and passes them
 * to CurveUtil for interpolation, scaling values so 1000 lux reaches the top line.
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
import android.util.Log
import android.view.View

import com.pelrorix.module_utils.utils.CurveUtil

class RealLuxChart : View {

    /**
     * Content size without padding, refreshed at the start of each draw pass and read by both
     * drawing helpers.
     */
    internal var height: Int = 0
    internal var width: Int = 0
    /**
     * Number of line segments used to approximate each interpolated curve piece.
     */
    private val STEPS = 12
    private var mLinePaint: Paint? = null
    private var mCirclePaint: Paint? = null
    private var mAxis: Paint? = null
    private var mTextPaint: Paint? = null
    private lateinit var dataList: List<Int>
    private lateinit var dataXList: MutableList<Float>
    private lateinit var dataYList: MutableList<Float>
    private var mList: MutableList<String>? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Clearing the cached points keeps coordinates from the previous data set out of the next
     * interpolation.
     */
    fun setDataList(data: List<Int>) {
        this.dataList = data
        dataYList.clear()
        dataXList.clear()
        invalidate()
    }

    private fun init() {
        mLinePaint = Paint()
        mLinePaint!!.setColor(Color.parseColor("#3BCF7B"))
        mLinePaint!!.setAntiAlias(true)
        mLinePaint!!.setStrokeWidth(3f)
        mLinePaint!!.setStyle(Paint.Style.STROKE)
        // Dash pattern of 15 px drawn and 7 px skipped, applied only to the grid lines.
        val effect = DashPathEffect(floatArrayOf(15f, 7f), 1f)

        mCirclePaint = Paint()
        mCirclePaint!!.setColor(Color.parseColor("#3BCF7B"))
        mCirclePaint!!.setAntiAlias(true)
        mCirclePaint!!.setStrokeWidth(3f)
        mCirclePaint!!.setStyle(Paint.Style.FILL)

        mAxis = Paint()
        mAxis!!.setColor(Color.parseColor("#8F8F8F"))
        mAxis!!.setTextSize(30f)
        mAxis!!.setAntiAlias(true)
        mAxis!!.setPathEffect(effect)
        mAxis!!.setStrokeWidth(3f)
        mAxis!!.setStyle(Paint.Style.STROKE)

        mTextPaint = Paint()
        mTextPaint!!.setColor(Color.parseColor("#8F8F8F"))
        mTextPaint!!.setTextSize(30f)
        mTextPaint!!.setAntiAlias(true)

        dataList = ArrayList()
        dataXList = ArrayList()
        dataYList = ArrayList()

        // Labels run from the top row to the bottom row; drawAxis uses list order as the row index
        // and measures text height with the first entry.
        mList = ArrayList()
        mList!!.add("≥1000 lux")
        mList!!.add("800 lux")
        mList!!.add("600 lux")
        mList!!.add("400 lux")
        mList!!.add("200 lux")
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // With wrap_content, width falls back to 400 px and height to 600 px; when neither
        // dimension is AT_MOST the size from super.onMeasure stands.
        if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, 600)
        } else if (widthSpecMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, heightSpecSize)
        } else if (heightSpecMode == View.MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, 600)
        }
    }


    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        width = getWidth() - getPaddingLeft() - getPaddingRight()
        height = getHeight() - getPaddingTop() - getPaddingBottom()
        Log.e("draw", "$width----$height")
        // The grid is drawn after the curve so labels and dashed lines sit above it.
        drawData(canvas)
        drawAxis(canvas)
    }

    private fun drawAxis(canvas: Canvas?) {
        // Row pitch splits the height left under one label into five; e.g. height 600 and text
        // height 30 give 114 px, so label baselines fall at 30, 144, 258, 372 and 486.
        var highHeight = (height.toFloat() - getTextHeight("lux", mTextPaint)) / 5
        for (i in 0 until mList!!.size) {
            // Colors are set on every row, so only the 200 lux row turns green and any later row
            // goes back to gray.
            if (mList!![i] == "200 lux") {
                mAxis!!.setColor(Color.parseColor("#3BCF7B"))
                mTextPaint!!.setColor(Color.parseColor("#3BCF7B"))
            } else {
                mAxis!!.setColor(Color.parseColor("#8F8F8F"))
                mTextPaint!!.setColor(Color.parseColor("#8F8F8F"))
            }
            canvas!!.drawText(mList!![i], 10f, (highHeight * i + getTextHeight(mList!![0], mTextPaint)), mTextPaint!!)
            var path = Path()
            // Each dashed line sits 10 px below its label baseline.
            path.moveTo(paddingLeft.toFloat(), (paddingTop + highHeight * i + 10 + getTextHeight(mList!![0], mTextPaint)))
            path.lineTo((getWidth() - getPaddingRight()).toFloat(), (paddingTop + highHeight * i + 10 + getTextHeight(mList!![0], mTextPaint)))
            canvas.drawPath(path, mAxis!!)
        }

    }

    private fun getTextHeight(text: String, paint: Paint?): Int {
        val rect = Rect()
        paint!!.getTextBounds(text, 0, text.length, rect)
        // Adds the part of the bounds below the baseline to the full bounds height.
        return rect.height() + rect.bottom
    }

    private fun drawData(canvas: Canvas?) {
        // A curve needs at least two samples; with fewer, nothing is plotted.
        if (dataList.size > 1) {
            // points are rebuilt on every draw pass
            dataXList.clear()
            dataYList.clear()
            val path = Path()
            // drawable height that corresponds to 1000 lux
            val chartHigh = (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat()
            var startX = 0f
            path.moveTo(startX, height - dataList[0] * chartHigh / 1000f)

            for (i in 0 until dataList.size) {
                val dataX: Float
                var dataY: Float
                if (dataList[i] > 1000) {
                    // Integer division sets a step of width/6 px, so seven samples span the width;
                    // e.g. width 600 places points at 0, 100, up to 600.
                    dataX = (width / 6 * i).toFloat()
                    dataY = (getTextHeight(mList!![0], mTextPaint) + 10).toFloat()
                } else {
                    dataX = (width / 6 * i).toFloat()
                    dataY = height - dataList[i] * chartHigh / 1000f
                }
                // Low readings are lifted to 10 px above the bottom so the curve stays visible.
                if (dataY > height - 10f) {
                    dataY = height - 10f
                }
                dataXList.add(dataX)
                dataYList.add(dataY)
                //点
                if (i == dataList.size - 1) {
                    // Only the newest sample gets a marker, shifted left by its radius so it stays
                    // inside the right edge.
                    canvas!!.drawCircle(dataX - 10f, dataY, 10f, mCirclePaint!!)
                }

            }

            // X and Y are interpolated as separate series and paired by index i, relying on both
            // lists holding one entry per sample.
            val cubics = CurveUtil.calculate(dataYList)
            val cubicsX = CurveUtil.calculate(dataXList)
            path.moveTo(cubicsX[0].eval(0f), cubics[0].eval(0f))
            // Each piece is sampled at t = 1/12 through 1, and every sampled y is clamped between
            // the top line and 10 px above the bottom so overshoot cannot leave the plotted band.
            for (i in 0 until cubicsX.size) {
                (1..STEPS).map { it.toFloat() / STEPS }
                    .forEach {
                        if (cubics[i].eval(it) > (height - 10)) {
                            path.lineTo(cubicsX[i].eval(it), (height - 10).toFloat())
                        } else {
                            val temp = cubics[i].eval(it)
                            if (temp < (getTextHeight(mList!![0], mTextPaint) + 10)) {
                                path.lineTo(
                                    cubicsX[i].eval(it),
                                    (getTextHeight(mList!![0], mTextPaint) + 10).toFloat()
                                )
                            } else {
                                path.lineTo(cubicsX[i].eval(it), cubics[i].eval(it))
                            }
                        }

                    }
            }
            canvas!!.drawPath(path, mLinePaint!!)
        }

    }


}
