/*
 * Inflates main_use_status_button: a left image, an event label and two stacked panels. The data
 * panel holds the event data; the hint panel holds a title and context text. One panel is visible
 * and the other is INVISIBLE, so it keeps its space and the button's size does not change when
 * they switch. The eye_use_show_data attribute (default true) picks the starting panel, and
 * setEyeUseShowData switches later while keeping showData in step. Only the two-argument
 * constructor inflates; the other two leave the child fields null.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

public class MainUseStatusButton extends LinearLayout {
    private TextView eyeUseEvent;
    private TextView eyeUseData;
    private TextView eyeUseHintTitle;
    private TextView eyeUseHintContext;
    private ImageView leftImg;
    private RelativeLayout eyeUseShowData;
    private RelativeLayout eyeUseShowHint;

    /**
     * Which panel is shown; set by the constructor and by setEyeUseShowData, and returned by
     * getShowData.
     */
    private Boolean showData;

    public Boolean getShowData() {
        return showData;
    }

    /**
     * Switches panels but leaves the showData field as it was, unlike setEyeUseShowData. A null
     * argument throws NullPointerException on unboxing.
     */
    public void setShowData(Boolean showData) {
        if (showData) {
            this.eyeUseShowData.setVisibility(VISIBLE);
            this.eyeUseShowHint.setVisibility(INVISIBLE);
        } else {
            this.eyeUseShowData.setVisibility(INVISIBLE);
            this.eyeUseShowHint.setVisibility(VISIBLE);
        }
    }

    public MainUseStatusButton(Context context) {
        super(context);
    }

    public void setLeftImg(int left_img) {
        this.leftImg.setImageResource(left_img);
    }

    public void setEyeUseEvent(String EyeUseEvent) {
        this.eyeUseEvent.setText(EyeUseEvent);
    }

    public void setEyeUseData(String EyeUseData) {
        this.eyeUseData.setText(EyeUseData);
    }

    public void setEyeUseHintTitle(String EyeUseHintTitle) {
        this.eyeUseHintTitle.setText(EyeUseHintTitle);
    }

    public void setEyeUseHintContext(String EyeUseHintContext) {
        this.eyeUseHintContext.setText(EyeUseHintContext);
    }

    /**
     * Example: false hides the data panel, shows the hint panel and makes getShowData return
     * false.
     */
    public void setEyeUseShowData(Boolean eyeUseShowData) {
        this.showData = eyeUseShowData;
        if (eyeUseShowData) {
            this.eyeUseShowData.setVisibility(VISIBLE);
            this.eyeUseShowHint.setVisibility(INVISIBLE);
        } else {
            this.eyeUseShowData.setVisibility(INVISIBLE);
            this.eyeUseShowHint.setVisibility(VISIBLE);
        }
    }


    public MainUseStatusButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.main_use_status_button, this, true);
        leftImg = view.findViewById(R.id.eye_use_left_img);
        eyeUseEvent = view.findViewById(R.id.item_eye_use_event);
        eyeUseData = view.findViewById(R.id.item_eye_use_data);
        eyeUseHintTitle = view.findViewById(R.id.eye_use_hint_title);
        eyeUseHintContext = view.findViewById(R.id.eye_use_hint_context);
        eyeUseShowData = view.findViewById(R.id.eye_use_show_data);
        eyeUseShowHint = view.findViewById(R.id.eye_use_show_hint);
        // Attributes are read from the MainEyeUseButton styleable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MainEyeUseButton);
        CharSequence title = array.getText(R.styleable.MainEyeUseButton_item_eye_use_event);
        CharSequence eventData = array.getText(R.styleable.MainEyeUseButton_item_eye_use_data);
        CharSequence eventHintTitle = array.getText(R.styleable.MainEyeUseButton_eye_use_hint_title);
        CharSequence eventHintContext = array.getText(R.styleable.MainEyeUseButton_eye_use_hint_context);
        // Starts on the data panel when the attribute is absent.
        showData = array.getBoolean(R.styleable.MainEyeUseButton_eye_use_show_data, true);
        // 0 when absent; setImageResource(0) below then shows no image.
        int left_img_resource = array.getResourceId(R.styleable.MainEyeUseButton_button_img_left, 0);
        if (title != null) {
            eyeUseEvent.setText(title);
        }
        if (eventData != null) {
            eyeUseData.setText(eventData);
        }
        if (eventHintTitle != null) {
            eyeUseHintTitle.setText(eventHintTitle);
        }
        if (eventHintContext != null) {
            eyeUseHintContext.setText(eventHintContext);
        }

        // Same visibility rule as setEyeUseShowData, applied once for the starting state.
        if (showData) {
            eyeUseShowData.setVisibility(VISIBLE);
            eyeUseShowHint.setVisibility(INVISIBLE);
        } else {
            eyeUseShowData.setVisibility(INVISIBLE);
            eyeUseShowHint.setVisibility(VISIBLE);
        }
        leftImg.setImageResource(left_img_resource);
        array.recycle();//销毁.
    }

    public MainUseStatusButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
