/*
 * Compound view for one statistics cell: it inflates grid_layout_item into itself, fills the top
 * and bottom text and the icon from the UseEyeInfoItem XML attributes, and exposes the three views
 * through getters so callers can update them later.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

/**
 * function : 用眼情况统计item
 */

public class UseEyeInfoItem extends LinearLayout{

    private TextView text_top;
    private TextView text_bottom;
    private ImageView img_icon;

    public UseEyeInfoItem(Context context) {
        this(context, null);
    }

    public UseEyeInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.grid_layout_item, this, true);
        text_top = view.findViewById(R.id.eye_info_item_top_text);
        text_bottom = view.findViewById(R.id.eye_info_item_bottom_text);
        img_icon = view.findViewById(R.id.use_eye_info_totle_time_img);
        // From the one-argument constructor attrs is null, so every lookup below falls back to its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.UseEyeInfoItem);
        CharSequence top_text = typedArray.getText(R.styleable.UseEyeInfoItem_item_top_text);
        CharSequence bottom_text = typedArray.getText(R.styleable.UseEyeInfoItem_item_bottom_text);
        if(top_text != null){
            text_top.setText(top_text);
        }
        if(bottom_text != null){
            text_bottom.setText(bottom_text);
        }
        // With no img_icon attribute the id defaults to 0, and setImageResource(0) leaves the
        // ImageView with no drawable.
        img_icon.setImageResource(typedArray
                .getResourceId(R.styleable.UseEyeInfoItem_img_icon, 0));
        // Recycled only after the last read, since the array may not be used once it is returned.
        typedArray.recycle();

    }

    public TextView getText_bottom() {
        return text_bottom;
    }

    public ImageView getImg_icon() {
        return img_icon;
    }

    public TextView getText_top() {
        return text_top;
    }
}
