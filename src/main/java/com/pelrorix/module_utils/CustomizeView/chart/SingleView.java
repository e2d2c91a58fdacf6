/*
 * Draws a chart of 24 evenly spaced slots, each marked by a numbered tick. It adds three coloured
 * threshold lines with labels taken from string resources, and one rounded gradient bar for each
 * TrendBean in the list. A triangle marks the selected slot. onLayout caches the width, height and
 * bar size. onDraw uses mStartWidth and mChartWidth as moving x cursors, so each draw resets them
 * and then advances them one slot at a time. Touch down and move find the column under the finger,
 * report its index through getNumberListener, and redraw with the new selection.
 */
package com.pelrorix.module_utils.CustomizeView.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorix.module_utils.CustomizeView.TrendBean;
import com.pelrorix.module_utils.R;

import java.util.ArrayList;
import java.util.List;

public class SingleView extends View {
    /**
     * bad, good and excellent each draw one threshold line and its label in their own colour at 16
     * sp; btnPaint fills the selection triangle.
     */
    private Paint mPaint, btnPaint, bad, good, excellent;
    private Rect mBound;
    private int mSize;//柱子宽度
    private int mStartWidth;//第一个刻度点的X坐标
    private int mWidth;//View宽度的90%
    private int mHeight;//View高度
    private Paint mChartPaint;
    /**
     * Left edge of the next bar: half a bar width left of the matching tick, so each bar is
     * centred under its label; onDraw advances it one slot per bar.
     */
    private int mChartWidth;
    private List<TrendBean> list=new ArrayList<>();
    private int number=1000;
    /**
     * Slot that gets the triangle marker; starts at the first slot.
     */
    private int selectIndex=0;
    private getNumberListener listener;
    private int leftColorBottom = Color.parseColor("#21c597");
    private int leftColor = Color.parseColor("#39da63");
    private int lineColor = Color.BLACK;
    public void setList(List<TrendBean> list){
        this.list=list;
        // Before the first layout getWidth() is 0, so these come out as 0 and onLayout computes
        // them again; with a width of 1000 they become mSize 18, mStartWidth 136 and mChartWidth
        // 127.
        mSize= (int) (getWidth()*0.9/50);
        mStartWidth = (int) (getWidth()*0.9/25+getWidth()*0.1);
        mChartWidth=(int)(getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
        invalidate();
    }
    public SingleView(Context context) {
        this(context,null);
    }

    public SingleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
        } else {
            widthSize = widthSize / 2;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
        } else {
            heightSize = heightSize / 2;
        }
        setMeasuredDimension(widthSize, heightSize);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // mWidth and mHeight are set only here, so onDraw and onTouchEvent see 0 for them until
        // the first layout.
        mWidth = (int) (getWidth()*0.9);
        mHeight =getHeight();
        mSize= (int) (getWidth()*0.9/50);
        mStartWidth = (int) (getWidth()*0.9/25+getWidth()*0.1);
        mChartWidth=(int)(getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
    }

    private void init() {
        excellent=new Paint();
        good=new Paint();
        bad=new Paint();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBound = new Rect();

        btnPaint=new Paint();
        btnPaint.setColor(Color.parseColor("#19C872"));
        btnPaint.setStyle(Paint.Style.FILL);
        btnPaint.setAntiAlias(true);
        btnPaint.setStrokeWidth(3.5f);

        mChartPaint=new Paint();
        mChartPaint.setAntiAlias(true);

        bad.setColor(Color.parseColor("#D0021B"));
        bad.setStrokeWidth(3.5f);
        bad.setTextSize(sp2px(16));

        good.setColor(Color.parseColor("#F5A623"));
        good.setStrokeWidth(3.5f);
        good.setTextSize(sp2px(16));

        excellent.setColor(Color.parseColor("#19C872"));
        excellent.setStrokeWidth(3.5f);
        excellent.setTextSize(sp2px(16));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE){
            mSize= (int) (getWidth()*0.9/50);
            mStartWidth = (int) (getWidth()*0.9/25+getWidth()*0.1);
            mChartWidth=(int)(getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
        }
    }

    /**
     * Converts sp to pixels with the display metrics, so text follows the user's font scale; at a
     * scale of 2, 16 sp becomes 32 px.
     */
    private int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(lineColor);
        // Resetting both cursors at the start of each draw lets the loops below step them forward
        // from the first slot.
        mStartWidth = (int) (getWidth()*0.9/25+getWidth()*0.1);
        mChartWidth=(int)(getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
        for (int i = 0; i <24; i++) {
            // Labels go on slot 0 and on every third slot: i = 0, 2, 5, …, 23 show 1, 3, 6, …, 24.
            if((i+1)%3==0||i==0) {
                mPaint.setTextSize(35);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.getTextBounds(String.valueOf(i + 1), 0, String.valueOf(i).length(), mBound);
                // The label is centred on the tick's x, and its text-bound height places it
                // vertically around 80 px above the bottom.
                canvas.drawText(String.valueOf(i + 1), mStartWidth, (mHeight - 80 + mBound.height() / 2), mPaint);
            }
            // Triangle 60 px wide, from 55 px up to 15 px above the bottom edge with the tip at
            // the top; it appears only when selectIndex is between 0 and 23.
            if(i==selectIndex){
                Path path = new Path();
                path.moveTo(mStartWidth-30,getHeight()-15);
                path.lineTo(mStartWidth+30,getHeight()-15);
                path.lineTo(mStartWidth,getHeight()-55);
                path.close();
                canvas.drawPath(path,btnPaint);
            }
            // The slot pitch is 90% of the width divided by 25; with a width of 1000 the ticks
            // fall at 136, 172, 208 and so on.
            mStartWidth = (int) (mStartWidth + getWidth()*0.9/25);
        }
        // Lines lie 6, 4 and 2 units above the bar baseline mHeight - 120, where a unit is mHeight
        // / 10; each label sits 10 px above its line at x 0. With a height of 1000 the lines are
        // at y 280, 480 and 680.
        canvas.drawLine(0,mHeight-120-(mHeight/10)*6, getWidth(),mHeight-120-(mHeight/10)*6, excellent);
        canvas.drawText((String)getResources().getText(R.string.excellent),0,mHeight-130-(mHeight/10)*6,excellent);
        canvas.drawLine(0,mHeight-120-(mHeight/10)*4, getWidth(),mHeight-120-(mHeight/10)*4, good);
        canvas.drawText((String)getResources().getText(R.string.good),0,mHeight-130-(mHeight/10)*4,good);
        canvas.drawLine(0,mHeight-120-(mHeight/10)*2, getWidth(),mHeight-120-(mHeight/10)*2, bad);
        canvas.drawText((String)getResources().getText(R.string.bad),0,mHeight-130-(mHeight/10)*2,bad);
        // One bar per list item, with no cap at 24 slots.
        for (int i = 0; i < list.size(); i++) {
            int unit=mHeight/10;
            mChartPaint.setStyle(Paint.Style.FILL);

            if(list.size()>0){
                LinearGradient lg = new LinearGradient(mChartWidth, mHeight -120, mChartWidth+mSize, (float)mHeight -120-list.get(i).getProblemCnt()*unit, leftColorBottom, leftColor, Shader.TileMode.CLAMP);
                mChartPaint.setShader(lg);
                RectF f = new RectF();
                f.left = mChartWidth;
                f.right = mChartWidth+mSize;
                f.bottom =  (mHeight -120);
                // A count of -1 gives a zero-height bar. Otherwise the bar is (6 - count) units
                // tall: a count of 2 with a unit of 100 reaches y 480, level with the middle line.
                if(list.get(i).getProblemCnt()==-1){
                    f.top  =  (mHeight -120);
                }else {
                    f.top  =  (mHeight -120-(6-list.get(i).getProblemCnt())*unit);
                }
                // Corners are rounded with a 20 px radius on both axes.
                canvas.drawRoundRect(f, 20, 20, mChartPaint);
                mChartWidth = (int) (mChartWidth + getWidth()*0.9/25);
            }
        }
    }

    public int getSelectIndex(){
        return selectIndex;
    }

    /**
     * Changes only the marker; the listener is not called and the index is not range-checked.
     */
    public void setSelectIndex(int index){
        selectIndex=index;
        mStartWidth = (int) (getWidth()*0.9/25+getWidth()*0.1);
        mChartWidth=(int)(getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int touchX = (int) event.getX();
        int touchY= (int) event.getY();
        // Hit areas are full-height columns one slot wide, starting at the first bar's left edge,
        // one per list item. A touch past the last item selects nothing.
        int left= (int) (getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
        // Width of 1000: the first column spans x 127 to 163, and each later column moves 36 px
        // right (mWidth / 25 with integer division).
        int right=(int)(getWidth()*0.9/25+getWidth()*0.1+mWidth/25)-mSize/2;
        int bottom=mHeight;
        // Down and move are handled the same way; other actions do nothing, but returning true
        // keeps the gesture's later events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int index = 0; index < list.size(); index++) {
                    Rect rect = new Rect(left, 0, right, bottom);
                    left=left+ mWidth/25;
                    right=right+ mWidth/25;
                    if (rect.contains(touchX, touchY)) {
                            Log.e("chart",String.valueOf(index));
                        // Selection and redraw happen only when a listener is set, and the
                        // listener is called on every event inside a column, even when the index
                        // has not changed.
                        if(listener!=null){
                            listener.getNumber(index);
                            number=index;
                            if (selectIndex!=index){
                                selectIndex=index;
                                mStartWidth = (int) (getWidth()*0.9/25+getWidth()*0.1);
                                mChartWidth=(int)(getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
                                invalidate();
                            }
                        }

                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int index = 0; index < list.size(); index++) {
                    Rect rect = new Rect(left, 0, right, bottom);
                    left=left+ mWidth/25;
                    right=right+ mWidth/25;
                    if (rect.contains(touchX, touchY)) {
                        if(listener!=null){
                            listener.getNumber(index);
                            number=index;
                            if (selectIndex!=index){
                                selectIndex=index;
                                mStartWidth = (int) (getWidth()*0.9/25+getWidth()*0.1);
                                mChartWidth=(int)(getWidth()*0.9/25+getWidth()*0.1)-mSize/2;
                                invalidate();
                            }
                        }
                    }
                }
                break;
        }
        return true;
    }
    /**
     * Receives the index of the touched slot.
     */
    public interface  getNumberListener{
        void getNumber(int number);
    }
    public void setListener(getNumberListener listener) {
        this.listener = listener;
    }
    public getNumberListener getListener() {
        return listener;
    }
}
