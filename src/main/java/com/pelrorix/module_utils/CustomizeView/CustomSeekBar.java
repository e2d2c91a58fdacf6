/*
 * Draws a horizontal section selector with one dot and one label per entry in section_title, a
 * grey track, and a thumb bitmap on the selected section; dots and segments before the selection
 * are drawn green. onMeasure fixes the height at 62dp and derives perWidth, the gap between dots,
 * from the width, the label count and the bitmap sizes. onDraw and responseTouch both use
 * perWidth, so measurement must happen before drawing or touch handling. A touch maps x to a
 * section index, clamps it and redraws. Only on finger-up is the registered ResponseOnTouch given
 * the final index, while setProgress sets the index directly.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorix.module_utils.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义进度条 分段显示
 */
public class CustomSeekBar extends View {
    private final String TAG = "CustomSeekbar";
    /**
     * One dot and label per entry; onMeasure divides by size() - 1, so at least two entries are
     * needed.
     */
    private List<String> section_title;  //段标记
    private Paint mPaint;
    private Paint buttonPaint;
    private Paint mTextPaint;

    /**
     * Set to half the thumb bitmap's height; it also drives textMove, the end insets and the
     * thumb's vertical placement.
     */
    private int bitMapHeight;   //圆圈图像的高度
    private int textSize;   //文本的大小
    private int circleRadius;   //圆点的半径
    private int width, height;

    /**
     * Offscreen 900x900 bitmap wrapped by the canvas field and drawn at the view origin at the
     * start of every onDraw.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Bitmap thumb;
    private Bitmap spot;
    private Bitmap spot_on;

    /**
     * When false, onTouchEvent still consumes every event but never changes the selection or calls
     * the listener.
     */
    private boolean isEnable = true;

    //手势操作的四个动作事件   起始点坐标
    private int downX = 0, downY = 0;   //按起始坐标
    /**
     * Last finger-up and move positions; only the x values reach responseTouch's calculation.
     */
    private int upX = 0, upY = 0;
    private int moveX = 0, moveY = 0;

    private float scale = 0f;//屏幕分辨率的拉伸倍数

    private int perWidth = 0;   //父视图行宽/等分

    private int hotarea = 100;  //当前响应手势动作的范围

    /**
     * Selected section index; touch handling clamps it to 0..size()-1 and the three-argument
     * constructor starts it at 0.
     */
    private int cur_sections = 2;   //当前段
    /**
     * Vertical lift of the track above two thirds of the height; replaced in the constructor by
     * half the thumb height plus 22 px.
     */
    private int textMove = 60;    //文字的移动位移

    /**
     * Notified only on ACTION_UP, with the index chosen by that final touch.
     */
    private ResponseOnTouch responseOnTouch;

    public boolean getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }


    /**
     * Calls only the superclass constructor; bitmaps, paints and default labels are set up only in
     * the three-argument constructor.
     */
    public CustomSeekBar(Context context) {
        super(context);
    }



    /**
     * XML inflation comes here and gets the full setup through the three-argument constructor with
     * defStyleAttr 0.
     */
    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * A non-null list is kept by reference; null installs the three default labels.
     */
    public  void initData(List<String> data){
        if (data != null) {
            section_title = data;
        } else {
            String[] s = {"低", "中", "高"};
            section_title = new ArrayList<>();
            for (int i = 0; i < s.length; i++) {
                section_title.add(s[i]);
            }
        }

    }



    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cur_sections=0;
        //初始化bitmap的属性
        bitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        canvas = new Canvas();
        canvas.setBitmap(bitmap);
        //初始化spot的图像
        thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);
        spot = BitmapFactory.decodeResource(getResources(), R.mipmap.spot_on);
        spot_on = BitmapFactory.decodeResource(getResources(), R.mipmap.spot);
        // Example: a 60 px thumb gives bitMapHeight 30 and textMove 30 + 22 = 52.
        bitMapHeight = thumb.getHeight() / 2;
        textMove = bitMapHeight + 22;
        //初始化字体大小
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        circleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        //初始化画笔
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        // Stroke width in pixels for the grey and green track lines.
        mPaint.setStrokeWidth(5.0f);

        //设置文字画笔
        mTextPaint = new Paint(Paint.DITHER_FLAG);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(0xffb5b5b4);
        //初始化按钮背景画笔
        buttonPaint = new Paint(Paint.DITHER_FLAG);
        buttonPaint.setAntiAlias(true);

        //初始化数据
        initData(null);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The spec size is taken as the width whatever the mode.
        width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        scale = Math.max(width / 1080, height / 1920);

        // Height is fixed at 62dp (186 px at density 3) regardless of the parent's spec.
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics());
        setMeasuredDimension(width, height);//该方法必须调用，设置View的大小
        // Reduced after setMeasuredDimension, so drawing and touch use a width narrower than the
        // measured one.
        width = width - bitMapHeight / 2;

        // Example: width 1065 after the reduction, 3 labels, 30 px dots and a 60 px thumb give
        // (1065 - 90 - 30) / 2 = 472.
        perWidth = (width - section_title.size() * spot.getWidth() - thumb.getWidth() / 2) / (section_title.size() - 1);
        hotarea = perWidth / 2;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(Color.WHITE);

        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setAlpha(0);

        canvas.drawRect(0,0,this.getMeasuredWidth(),this.getMeasuredHeight(),mPaint);

        canvas.drawBitmap(bitmap, 0, 0, null);
        //设置透明度255 不透明
        mPaint.setAlpha(255);
        //背景线
        mPaint.setColor(Color.parseColor("#C0C0C0"));
        // Track y is height*2/3 - textMove, e.g. 124 - 52 = 72 for a 186 px height and textMove
        // 52.
        canvas.drawLine(bitMapHeight, height*2/3-textMove, width - bitMapHeight-spot_on.getWidth()/2, height*2/3-textMove, mPaint);
        for (int i = 0; i < section_title.size(); i++) {

            if (i < cur_sections) {
                //如果是当前小于选中的的点

                mPaint.setColor(Color.parseColor("#3BCF7B"));
                // Green segment from the right edge of dot i to perWidth further on, reaching the
                // next dot.
                canvas.drawLine(thumb.getWidth() / 2 + (perWidth * i) + spot_on.getWidth() * (i + 1), height*2/3-textMove, thumb.getWidth() / 2 + (perWidth * i) + spot_on.getWidth() * (i + 1) + perWidth, height*2/3-textMove, mPaint);
                // Dot i's left edge is thumbWidth/2 + perWidth*i + dotWidth*i, e.g. 30 + 472 + 30
                // = 532 for i = 1.
                canvas.drawBitmap(spot_on, thumb.getWidth() / 2 + (perWidth * i) + spot_on.getWidth() * i, height*2/3-textMove - spot_on.getHeight() / 2, mPaint);
            } else {
                mPaint.setAlpha(255);
                if(i==section_title.size()-1){
                    // The last dot is pinned to the right end instead of using the spacing
                    // formula, so rounding in perWidth does not shift it.
                    canvas.drawBitmap(spot, width- spot_on.getWidth()-bitMapHeight/2, height*2/3-textMove - spot.getHeight() / 2, mPaint);
                }else{
                    canvas.drawBitmap(spot, thumb.getWidth() / 2 + (perWidth * i) + spot_on.getWidth() * i, height*2/3-textMove - spot.getHeight() / 2, mPaint);
                }

            }
            //边界问题 文本 居中
            if(i==section_title.size()-1){
                // The last label is shifted left by half its estimated width so it ends near the
                // right edge.
                canvas.drawText(section_title.get(i), width-spot_on.getWidth()-bitMapHeight/4-textSize*section_title.get(i).length()/2-2, height*2/3+thumb.getWidth()/2, mTextPaint);
            }else{
                canvas.drawText(section_title.get(i), thumb.getWidth() / 2 + ( perWidth * i) + spot_on.getWidth() * i-textSize*section_title.get(i).length()/6, height*2/3+thumb.getWidth()/2, mTextPaint);
            }


        }


        // On the last section the thumb uses the same pinned right-end position as the last dot;
        // its top is half a thumb height above the track, centering it on the line.
        if (cur_sections == section_title.size()-1 ) {
            //最后一段触发的点
            canvas.drawBitmap(thumb, width-spot_on.getWidth()-bitMapHeight/2 - thumb.getWidth() / 4, height*2/3 - bitMapHeight-textMove, buttonPaint);
        }else{
              canvas.drawBitmap(thumb, thumb.getWidth() / 2 + cur_sections * perWidth+ cur_sections*spot_on.getWidth() - thumb.getWidth() / 4, height*2/3 - bitMapHeight-textMove, buttonPaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is ignored and true is always returned, so this view receives the
        // whole gesture.
        super.onTouchEvent(event);
        if (isEnable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //手指按下
                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);
                    //获取的横坐标x和纵坐标y
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // ACTION_DOWN and ACTION_MOVE update the thumb live without notifying the
                    // listener.
                    responseTouch(downX, downY);
                    break;
                case MotionEvent.ACTION_UP:
                    //手指放开
                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    responseTouch(upX, upY);
                    if (responseOnTouch != null) {
                        responseOnTouch.onTouchResponse(cur_sections);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    //手指拖动
                    thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.thumb);
                    moveX = (int) event.getX();
                    moveY = (int) event.getY();
                    responseTouch(moveX, moveY);
                    break;
            }
        }
        return true;
    }

    //根据 返回触摸位置，划分位置
    private void responseTouch(int tx, int ty) {

        // Touches right of width - bitMapHeight/2 select the last section directly.
        if (tx <= width- bitMapHeight/2) {

                // Snaps to the nearest lower section once the touch passes a quarter of the
                // spacing. Example: perWidth 200, tx 149 gives 199/200 = 0, and tx 150 gives 1.
                // Both ends are clamped.
                cur_sections = (tx+(perWidth/4))/perWidth;
                if(cur_sections>(section_title.size()-1)){
                    cur_sections = (section_title.size()-1);
                }else if(cur_sections<0){
                    cur_sections = 0;
                }

        } else {
            cur_sections = section_title.size() - 1;
        }

        //刷新
        invalidate();

    }


    /*
    * 设定
    * */
    public void setProgress(int section){
        // Stored as given and not reported to the listener; the caller must pass 0..size()-1,
        // since only responseTouch clamps.
        cur_sections = section;
        //刷新
        invalidate();
    }
    /*
    * 监听touch位置后   设定回执方法
    * */
    public interface ResponseOnTouch {
        /**
         * Receives the section index selected when the finger was lifted.
         */
        void onTouchResponse(int sections);
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }
}
