/*
 * Draws a row of max equal cells, separated by equal gaps, across the view's full width and
 * height. Each cell whose index is at most position / 10 is filled with the select color and the
 * rest with the default color. Colors, position and max are read once from XML attributes in the
 * constructor into three Paints. setPosition changes the level later and schedules a redraw.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrorix.module_utils.R;

public class ElecProgressView extends View{

    /**
     * Colors read from the ElecProgressView attributes, falling back to gray, a dark green-gray
     * and red.
     */
    private int default_color,selecolor,lowcolor;
    private Paint paint,paint_select,paint_low;//Attributes

    /**
     * Level scaled by ten: integer division in onDraw maps 0–9 to the first cell, 10–19 to the
     * first two, and so on.
     */
    private int position;
    /**
     * Number of cells; zero or less makes onDraw draw nothing.
     */
    private int max;//默认3

    public ElecProgressView(Context context) {
        this(context,null);
    }

    public ElecProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ElecProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ElecProgressView);
        default_color = ta.getColor(R.styleable.ElecProgressView_DefaultColor, Color.GRAY);
        selecolor = ta.getColor(R.styleable.ElecProgressView_SelectColor, Color.rgb(109,119,109));
        lowcolor = ta.getColor(R.styleable.ElecProgressView_lowColor, Color.RED);

        position = ta.getInteger(R.styleable.ElecProgressView_position,0);
        max = ta.getInteger(R.styleable.ElecProgressView_max,3);

        //initia numbers;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(default_color);


        paint_select = new Paint();
        paint_select.setAntiAlias(true);
        paint_select.setColor(selecolor);

        paint_low = new Paint();
        paint_low.setAntiAlias(true);
        paint_low.setColor(lowcolor);

        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total_width = getWidth();
        int total_height = getHeight();

        // 格子与间隔交替排列，共 max+max-1 段
        if ((max+max-1) <= 0) {
            return;
        }

        // Example: width 500 and max 3 give 5 segments of 100 px, with cells at 0–100, 200–300 and
        // 400–500; any remainder of the integer division stays blank at the right edge.
        int segmentWidth = (total_width)/(max+max-1);

        for (int i = 0; i < (max+max-1); i++) {
            // Even segments are cells and odd ones are gaps left undrawn; i / 2 is the cell index.
            if(i%2 == 0){
                // Position 15 gives 1, so cells 0 and 1 are selected and cell 2 is not; Java
                // truncates toward zero, so -5 still selects cell 0 while -15 selects none.
                if(position/10 >= i/2){
                    canvas.drawRect(segmentWidth*i, 0,segmentWidth*(i+1), total_height, paint_select);
                    continue;
                }
                if(i/2 == 0){
                    canvas.drawRect(segmentWidth*i, 0,segmentWidth*(i+1), total_height, paint);
                }else {
                    canvas.drawRect(segmentWidth*i, 0,segmentWidth*(i+1), total_height, paint);
                }
            }
        }
    }

    /**
     * Copies the select paint's current color into the low paint.
     */
    public void greenLowColor(){
        paint_low.setColor(paint_select.getColor());
    }
    public void redLowColor(){
        paint_low.setColor(Color.RED);
    }

    /**
     * postInvalidate posts the redraw to the UI thread, so this may be called from other threads.
     */
    public void setPosition(int position) {
        this.position = position;
        postInvalidate();
    }
}
