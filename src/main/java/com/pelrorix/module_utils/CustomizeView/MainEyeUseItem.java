/*
 * Inflates main_eye_use_item: a left image, a reason title, a reason text and a time label. It
 * fills them from XML attributes and lets callers change each one later through setters and read
 * the time text back. Only the two-argument constructor inflates the layout; the other two leave
 * every child field null.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class MainEyeUseItem extends LinearLayout {
    private TextView item_right_reason_title;
    private TextView item_text_right_reason;
    private TextView item_time;
    private ImageView left_img;

    /**
     * Takes a drawable resource id.
     */
    public void setLeft_img(int left_img) {
        this.left_img.setImageResource(left_img);
    }
    public void setTextRightReasonTitle(String TextRightReasonTitle) {
        this.item_right_reason_title.setText(TextRightReasonTitle);
    }
    public void setTextRightReason(String textRightReason) {
        this.item_text_right_reason.setText(textRightReason);
    }
    public void setItemTime(String itemTime) {
        this.item_time .setText(itemTime);
    }
    public String getItemTime() {
        // Returns the label's current text, including text set from the text_right_time attribute.
        return this.item_time.getText().toString();
    }

    public MainEyeUseItem(Context context) {
        super(context);
    }
    public MainEyeUseItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.main_eye_use_item, this, true);
        left_img = view.findViewById(R.id.eye_use_left_img);
        item_right_reason_title = view.findViewById(R.id.item_right_reason_title);
        item_text_right_reason = view.findViewById(R.id.item_text_right_reason);
        item_time = view.findViewById(R.id.item_time);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MainEyeUseItem);
        CharSequence title= array.getText(R.styleable.MainEyeUseItem_text_right_reason_title);
        CharSequence reasonText = array.getText(R.styleable.MainEyeUseItem_text_right_reason);
        CharSequence time = array.getText(R.styleable.MainEyeUseItem_text_right_time);
        // Missing attributes come back null and keep the layout's own text.
        if (title!=null){
            item_right_reason_title.setText(title);
        }
        if (reasonText!=null){
            item_text_right_reason.setText(reasonText);
        }
        if (time!=null){
            item_time.setText(time);
        }
        // Without img_left the id is 0, and setImageResource(0) leaves the view with no image.
        int left_img_resource = array.getResourceId(R.styleable.MainEyeUseItem_img_left,0);
        left_img.setImageResource(left_img_resource);
        array.recycle();//销毁.
    }
    public MainEyeUseItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
