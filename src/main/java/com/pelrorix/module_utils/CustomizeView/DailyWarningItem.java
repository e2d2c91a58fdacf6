/*
 * Compound row that inflates daily_warning_item into itself and keeps its three text views for
 * title, data and reason. Callers fill them through the three setters after constructing it.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 *  自定义每天的预警信息item栏目
 *
 */
public class DailyWarningItem extends LinearLayout{

    /**
     * Children are not inflated by the three-argument constructor, and the setters throw then.
     */
    private TextView warningTitle;
    private TextView warningData;//data of warning
    private TextView warningReason;

    /**
     * Passes the string to setText; a null string is shown as empty text.
     */
    public  void setWarnningTitle(String s){
        warningTitle.setText(s);
    }
    public void setWarniongData(String s){
        warningData.setText(s);
    }

    public void setWarniongReason(String s){
        warningReason.setText(s);
    }

    public DailyWarningItem(Context context) {
        // Delegates so the layout is inflated.
        this(context, null);
    }

    public DailyWarningItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //填充布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.daily_warning_item,this,true);
        warningTitle = rootView.findViewById(R.id.warning_title);
        warningData = rootView.findViewById(R.id.warning_data);
        warningReason = rootView.findViewById(R.id.warning_reason);
    }

    public DailyWarningItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
