package com.pelrorix.module_utils.CustomizeView.chart;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelrorix.module_utils.CustomizeView.TrendBean;

import java.util.List;

/**
 * The chart members that callers use both as properties and as getX/setX, and whose list they
 * both replace with read-only lists and clear. Declared in Java so that Kotlin accepts every one
 * of those forms; BaseChartView extends it.
 */
public class ChartDataView extends View {
    private String title = "";
    private int maxY = 0;
    private Paint xAxisTextPaint;
    /**
     * 其他文字画笔
     */
    private Paint mTextPaint;
    private List<TrendBean> dataList;

    public ChartDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public Paint getXAxisTextPaint() {
        return xAxisTextPaint;
    }

    public void setXAxisTextPaint(Paint xAxisTextPaint) {
        this.xAxisTextPaint = xAxisTextPaint;
    }

    public Paint getMTextPaint() {
        return mTextPaint;
    }

    public void setMTextPaint(Paint mTextPaint) {
        this.mTextPaint = mTextPaint;
    }

    public List<TrendBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<TrendBean> dataList) {
        this.dataList = dataList;
    }
}
