/*
 * Draws a smoothed line chart of integer readings over dashed, cm-labelled gridlines. setDataList
 * stores the values, and each draw() first recomputes the content width and height. draw() then
 * picks drawData (when maxY is 120) or drawData2 (any other value), and draws the axes last. Each
 * data routine maps every value to a screen point and puts a filled dot on the last point. It
 * passes the x and y lists to CurveUtil.calculate, samples each returned piece STEPS times into
 * one Path, and pins every y between a top band and a bottom band. The maxY setter rebuilds mList,
 * whose first label's text height sets those bands and the gridline spacing, so init() must run
 * before the setter.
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

import com.pelrorix.module_utils.utils.CurveUtil

class RealTimeDisChart : View {

    //每段曲线的分段数
    private val STEPS = 12

    private var mLinePaint: Paint? = null
    private var mCirclePaint: Paint? = null
    private var mAxis: Paint? = null
    private var mTextPaint: Paint? = null


    /**
     * Gridline labels from top to bottom. The text height of the first entry is the margin used by
     * every vertical mapping and clamp, and drawAxis draws one dashed line per entry.
     */
    private var mList: MutableList<String>? = null

    /**
     * Set by init() and replaced by setDataList. The view holds the caller's list itself, so later
     * changes to that list show on the next draw.
     */
    private lateinit var dataList: List<Int>
    /**
     * Screen coordinates derived from dataList, refilled on every draw before they go to
     * CurveUtil.calculate.
     */
    private lateinit var dataXList: MutableList<Float>
    private lateinit var dataYList: MutableList<Float>
    /**
     * Content size without padding, recomputed at the start of each draw. The data routines read
     * these values, so they must be set before drawData or drawData2 runs.
     */
    internal var width: Int = 0
    internal var height: Int = 0

    /**
     * 120 selects the two-slope scale in drawData with three labels; any other value selects the
     * linear 0–60 scale in drawData2 with two labels.
     */
    var maxY = 120
        set(value) {
            // Requires init() to have run, since mList is dereferenced. init() runs it once for
            // the initial value 120.
            field = value
            if (value == 120) {
                mList!!.clear()
                mList!!.add("120cm")
                mList!!.add("60cm")
                mList!!.add("33cm")
            } else {
                mList!!.clear()
                mList!!.add("60cm")
                mList!!.add("33cm")
            }
            invalidate()
        }

    /**
     * Method-style setter; the JvmName keeps it from clashing on the JVM with the setter generated
     * for the maxY property.
     */
    @JvmName("updateMaxY") fun setMaxY(maxY: Int) { this.maxY = maxY }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * 设置数据列表，并清空已计算的坐标
     */
    fun setDataList(data: List<Int>) {
        // Clearing the derived coordinates leaves no stale points before invalidate() schedules
        // the redraw that rebuilds them.
        dataList = data
        dataYList.clear()
        dataXList.clear()
        invalidate()
    }

    //初始化数据
    private fun init() {

        //线条画笔
        mLinePaint = Paint().apply {
            color = Color.parseColor("#3BCF7B")
            isAntiAlias = true
            strokeWidth = 3f
            style = Paint.Style.STROKE
        }

        //圆点画笔
        mCirclePaint = Paint().apply {
            color = Color.parseColor("#3BCF7B")
            isAntiAlias = true
            strokeWidth = 3f
            style = Paint.Style.FILL
        }

        // 坐标轴虚线：15,7是虚线的长度和间隔，1是相位偏移。
        var effect = DashPathEffect(floatArrayOf(15f, 7f), 1F);
        mAxis = Paint().apply {
            color = Color.parseColor("#3BCF7B")
            textSize = sp2px(13)
            isAntiAlias = true
            pathEffect = effect
            strokeWidth = 5f
            style = Paint.Style.STROKE
        }

        mTextPaint = Paint().apply {
            color = Color.parseColor("#8F8F8F")
            textSize = sp2px(13)
            isAntiAlias = true
        }

        mList = ArrayList()
        dataList = ArrayList()
        dataXList = ArrayList()
        dataYList = ArrayList()
        maxY = 120

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val wm = MeasureSpec.getMode(widthMeasureSpec)//确定模式
        val wSize = MeasureSpec.getSize(widthMeasureSpec)//确定大小

        val hm = MeasureSpec.getMode(heightMeasureSpec)
        val hSize = MeasureSpec.getSize(heightMeasureSpec)

        // Only a side measured AT_MOST (such as wrap_content) is replaced, with 400 px wide or 600
        // px high. When neither side is AT_MOST, the size from super.onMeasure stands.
        if (wm == MeasureSpec.AT_MOST && hm == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, 600)
        } else if (wm == MeasureSpec.AT_MOST) {
            setMeasuredDimension(400, hSize)
        } else if (hm == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wSize, 600)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        width = getWidth() - getPaddingLeft() - getPaddingRight()
        height = getHeight() - getPaddingTop() - getPaddingBottom()
        // Axes come after the data so the dashed lines and labels sit over the curve.
        if (maxY == 120) {
            drawData(canvas)
        } else {
            drawData2(canvas)
        }
        drawAxis(canvas)
    }

    //一段 60
    private fun drawData2(canvas: Canvas) {
        // At least two values are needed; with zero or one value nothing is drawn, not even the
        // end dot.
        if (dataList.size > 1) {
            //每次绘制重新计算坐标
            dataXList.clear()
            dataYList.clear()
            val mPath = Path()
            mPath.moveTo(0f, (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat())

            for (i in dataList.indices) {
                var xValue = 0F
                var yValue = 0F
                xValue = (width / 6 * i).toFloat()
                // Linear scale with a usable span of height - label height - 10. For height 600
                // and label height 30 the span is 560, so 30 maps to 600 - 30*560/60 = 320 and 60
                // maps to 40, the top band. Larger values land above the band and are pinned by
                // the clamps below.
                yValue = height - dataList[i].toFloat() * (height - getTextHeight(mList!![0], mTextPaint) - 10) / 60
                dataXList.add(xValue)
                dataYList.add(yValue)

                //拾取最后一个点 画一个圆点
                if (i == dataList.size - 1) {
                    if (yValue < getTextHeight(mList!![0], mTextPaint) + 10) {
                        canvas.drawCircle(xValue - 7, (getTextHeight(mList!![0], mTextPaint) + 10).toFloat(), 7f, mCirclePaint)
                    } else if (yValue > height - getTextHeight(mList!![0], mTextPaint) - 10) {
                        canvas.drawCircle(xValue - 7, (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat(), 7f, mCirclePaint)
                    } else {
                        canvas.drawCircle(xValue - 7, yValue, 7f, mCirclePaint)
                    }
                }
            }

            // One piece per pair of neighbouring points on each axis. Piece i of xAry and of yAry
            // is evaluated with the same parameter, which relies on both lists having equal
            // length, as the loop above fills them together.
            val yAry = CurveUtil.calculate(dataYList) //为每两个点的曲线确定控制点

            val xAry = CurveUtil.calculate(dataXList)

            //第一个曲线点初始化
            if (yAry.get(0).eval(0f) < getTextHeight(mList!![0], mTextPaint) + 10) {
                mPath.moveTo(xAry.get(0).eval(0f), (getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
            } else if (yAry.get(0).eval(0f) > height - getTextHeight(mList!![0], mTextPaint) - 10) {
                mPath.moveTo(xAry.get(0).eval(0f), (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat())
            } else {
                mPath.moveTo(xAry.get(0).eval(0f), yAry.get(0).eval(0f))
            }
            for (i in xAry.indices) {
                // t runs from 1/12 to 1 and skips 0; for the first piece, t = 0 is the moveTo
                // point above.
                for (c in (1..STEPS).map { it.toFloat() / STEPS }) {
                    //lamda 表达式 直接遍历列表
                    if (yAry.get(i).eval(c) < getTextHeight(mList!![0], mTextPaint) + 10) {
                        mPath.lineTo(xAry.get(i).eval(c), (getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
                    } else if (yAry.get(i).eval(c) > height - getTextHeight(mList!![0], mTextPaint) - 10) {
                        mPath.lineTo(xAry.get(i).eval(c), (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat())
                    } else {
                        mPath.lineTo(xAry.get(i).eval(c), yAry.get(i).eval(c))//获取曲线
                    }
                }
            }
            canvas.drawPath(mPath, mLinePaint!!)
        }
    }

    private fun drawAxis(canvas: Canvas) {
        // Without labels there is no reference text height, so nothing is drawn.
        if (mList!!.size <= 0) {
            return
        }
        val groupHeight = (height - getTextHeight(mList!![0], mTextPaint)) / (mList!!.size).toFloat()
        for (i in mList!!.indices) {
            if (i == mList!!.size - 1) {
                // Colours are written onto the shared paints on each pass: the last, lowest label
                // and its line are green, and the rest are grey. The text paint keeps the last
                // colour afterwards.
                mAxis!!.color = Color.parseColor("#3ba96d")
                mTextPaint!!.color = Color.parseColor("#3ba96d")
            } else {
                mAxis!!.color = Color.parseColor("#8F8F8F")
                mTextPaint!!.color = Color.parseColor("#8F8F8F")
            }
            //画字
            canvas.drawText(mList!![i], getPaddingLeft().toFloat(), getPaddingTop().toFloat() + i * groupHeight + getTextHeight(mList!![0], mTextPaint), mTextPaint!!)
            val path = Path()
            path.moveTo(getPaddingLeft().toFloat(), getPaddingTop() + i * groupHeight + 10f + getTextHeight(mList!![0], mTextPaint))
            path.lineTo((getWidth() - getPaddingRight()).toFloat(), getPaddingTop() + i * groupHeight + 10f + getTextHeight(mList!![0], mTextPaint))
            canvas.drawPath(path, mAxis!!)
        }
    }

    //核心数据形成方法
    private fun drawData(canvas: Canvas) {
        if (dataList.size > 1) {
            //每次绘制重新计算坐标
            dataXList.clear()
            dataYList.clear()
            val mPath = Path()
            mPath.moveTo(0f, (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat())

            for (i in dataList.indices) {
                var xValue = 0F
                var yValue = 0F
                // Two-slope scale: 0–60 fills two thirds of the usable span and 60–120 fills the
                // last third. With span 560 (height 600, label height 30), 45 maps to 320, 60 to
                // about 226.7 and 120 to 40, the top band. Values above 120 go straight onto that
                // band.
                if (dataList[i] < 60) {
                    // Integer division: a width of 400 gives a step of 66, so index 6 lands at
                    // 396.
                    xValue = (width / 6 * i).toFloat()
                    yValue = height - dataList[i].toFloat() * (height - getTextHeight(mList!![0], mTextPaint) - 10) / 90
                } else {
                    if (dataList[i] > 120) {
                        xValue = (width / 6 * i).toFloat()
                        yValue = (getTextHeight(mList!![0], mTextPaint) + 10).toFloat()
                    } else {
                        xValue = (width / 6 * i).toFloat()
                        yValue = height - 60 * (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat() / 90 - (dataList[i] - 60) * (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat() / 180
                    }
                }
                dataXList.add(xValue)
                dataYList.add(yValue)

                //拾取最后一个点 画一个圆点
                if (i == dataList.size - 1) {
                    if (yValue < getTextHeight(mList!![0], mTextPaint) + 10) {
                        canvas.drawCircle(xValue - 7, (getTextHeight(mList!![0], mTextPaint) + 10).toFloat(), 7f, mCirclePaint)
                    } else if (yValue > height - getTextHeight(mList!![0], mTextPaint) - 10) {
                        // Unlike drawData2, a dot pinned at the bottom is raised a further 3 px.
                        canvas.drawCircle(xValue - 7, (height - getTextHeight(mList!![0], mTextPaint) - 10 - 3).toFloat(), 7f, mCirclePaint)
                    } else {
                        canvas.drawCircle(xValue - 7, yValue, 7f, mCirclePaint)
                    }
                }
            }

            val yAry = CurveUtil.calculate(dataYList) //为每两个点的曲线确定控制点

            val xAry = CurveUtil.calculate(dataXList)

            //第一个曲线点初始化
            if (yAry.get(0).eval(0f) < getTextHeight(mList!![0], mTextPaint) + 10) {
                mPath.moveTo(xAry.get(0).eval(0f), (getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
            } else if (yAry.get(0).eval(0f) > height - getTextHeight(mList!![0], mTextPaint) - 10) {
                mPath.moveTo(xAry.get(0).eval(0f), (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat())
            } else {
                mPath.moveTo(xAry.get(0).eval(0f), yAry.get(0).eval(0f))
            }
            for (i in xAry.indices) {
                for (c in (1..STEPS).map { it.toFloat() / STEPS }) {
                    //lamda 表达式 直接遍历列表
                    if (yAry.get(i).eval(c) < getTextHeight(mList!![0], mTextPaint) + 10) {
                        mPath.lineTo(xAry.get(i).eval(c), (getTextHeight(mList!![0], mTextPaint) + 10).toFloat())
                    } else if (yAry.get(i).eval(c) > height - getTextHeight(mList!![0], mTextPaint) - 10) {
                        mPath.lineTo(xAry.get(i).eval(c), (height - getTextHeight(mList!![0], mTextPaint) - 10).toFloat())
                    } else {
                        mPath.lineTo(xAry.get(i).eval(c), yAry.get(i).eval(c))//获取曲线
                    }
                }
            }
            canvas.drawPath(mPath, mLinePaint!!)
        }
    }

    //-----------常用的一些计算的工具类-------------//
    fun getTextHeight(text: String, paint: Paint?): Int {
        val frame = Rect()
        paint!!.getTextBounds(text, 0, text.length, frame)//测量字符串边界
        return frame.bottom + frame.height()
    }

    /**
     * rect.left + rect.width() equals rect.right, the distance from the drawing origin to the
     * right edge of the ink.
     */
    fun getTextWidth(text: String, paint: Paint): Int {
        var rect = Rect()
        paint.getTextBounds(text, 0, text.length, rect)
        return rect.left + rect.width()
    }

    /**
     * Converts through the device's display metrics, so the text sizes set in init() follow the
     * user's font scale.
     */
    fun sp2px(sp: Int): Float {
        val r = resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), r.displayMetrics)
    }
}
