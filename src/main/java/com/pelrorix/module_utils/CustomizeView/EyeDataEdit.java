/*
 * Inflates eye_data_edit_itm into itself: a title from the txt_eye_data attribute, an editable
 * field and a second text view, both handed out through getters. setMark, which callers must
 * invoke with a Context for the toasts, installs a focus listener on the field. When focus leaves,
 * the typed number is reparsed as a float, clamped to MIN_MARK..MAX_MARK with a toast, and rounded
 * to two decimals. Each step rewrites the field's text only when it changes something.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorix.module_utils.R;

/**
 * A titled input row inflated from eye_data_edit_itm.
 */
public class EyeDataEdit extends RelativeLayout {
    private TextView txt_eye_data;
    private EditText edit_eye_data;
    private TextView edit_eye_data_show;
    /**
     * 默认
     */
    private int MIN_MARK = -10000;
    /**
     * Bounds used by setMark; a value of -1 in either one turns off the range check and the
     * rounding.
     */
    private int MAX_MARK = 10000;

    public EyeDataEdit(Context context) {
        // Null attributes give a null title, so the layout's own title text stays.
        this(context, null);
    }

    public EyeDataEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot true adds the layout's views under this RelativeLayout and returns this
        // view.
        View view = mInflater.inflate(R.layout.eye_data_edit_itm, this, true);
        txt_eye_data = view.findViewById(R.id.txt_eye_data);
        edit_eye_data = view.findViewById(R.id.edit_eye_data);
        edit_eye_data_show = view.findViewById(R.id.edit_eye_data_show);

        //获取控件的自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EyeDataEdit);
        //获取自定义的title并赋值
        CharSequence title = array.getText(R.styleable.EyeDataEdit_txt_eye_data);
        if (title != null) {
            txt_eye_data.setText(title);
        }

        array.recycle();//一定要调用 用于释放content对象，优化内存
    }

    public EditText getEdit_eye_data() {
        return edit_eye_data;
    }

    public TextView getEdit_eye_data_show() {
        return edit_eye_data_show;
    }

    /**
     * 设置edittext的焦点监听，以防止范围超越了镜度范围
     */
    public void setMark(final Context context) {
        //设置标记
        edit_eye_data.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    String s = editText.getText().toString();
                    // Empty text is left untouched.
                    if (s != null && !s.equals("") && MIN_MARK != -1 && MAX_MARK != -1) {
                        float value = 0f;
                        try {
                            // Rewrites the text in float form, so "3" becomes "3.0". Text that
                            // does not parse keeps its content and leaves value at 0, which passes
                            // the clamp and the rounding unchanged.
                            value = Float.parseFloat(s.trim());
                            edit_eye_data.setText(String.valueOf(value));
                        } catch (NumberFormatException e) {
                        }
                        // Example: 12345 is replaced by 10000 with a toast; clamped values are
                        // whole, so the rounding below does not rewrite them.
                        if (value > MAX_MARK) {
                            Toast.makeText(context, R.string.data_correct, Toast.LENGTH_SHORT).show();
                            value = MAX_MARK;
                            edit_eye_data.setText(String.valueOf(MAX_MARK));
                        } else if (value < MIN_MARK) {
                            Toast.makeText(context, R.string.data_correct, Toast.LENGTH_SHORT).show();
                            value = MIN_MARK;
                            edit_eye_data.setText(String.valueOf(MIN_MARK));
                        }

                        //转保留俩位数据   for example 3.369-->3.37
                        float hundredths = value * 100;
                        int temp = Math.round(hundredths);
                        // Example: 1.234 gives 123.4, rounds to 123 and is written as 1.23; 2.5
                        // gives exactly 250 and is not rewritten.
                        if (temp != hundredths) {
                            value = (float) temp / 100;
                            edit_eye_data.setText(String.valueOf(value));
                        }

                    }
                }
                return;
            }
        });
    }

}
