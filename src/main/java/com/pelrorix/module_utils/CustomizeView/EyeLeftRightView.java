/*
 * Inflates eye_left_right_item: two number fields, one per eye, and two prefix labels set through
 * setEditLeft and setEditSecond. Only the two-argument constructor, the one XML inflation uses,
 * builds the children; after the one-argument constructor every field is null. setMark gives both
 * fields the same focus-loss rule. The typed number is reparsed as a float, clamped to
 * MIN_MARK..MAX_MARK with a toast, and rounded to two decimals, and each listener rewrites only
 * its own field.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorix.module_utils.R;

/**
 * 左右眼数值矫正Item
 */
public class EyeLeftRightView extends RelativeLayout {
    private EditText editLeft;
    private EditText editRight;
    /**
     * 编辑框左侧，模代或者R L字样
     */
    private TextView editLeftFirst, editLeftSecond;

    /**
     * 默认
     */
    private int MIN_MARK = -10000;
    /**
     * Shared bounds for both fields; -1 in either one disables the range check and the rounding.
     */
    private int MAX_MARK = 10000;

    public EyeLeftRightView(Context context) {
        // Inflates nothing, so the child fields stay null.
        super(context);

    }

    public EyeLeftRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // attachToRoot true adds the row's views under this layout and returns this view.
        View view = mInflater.inflate(R.layout.eye_left_right_item, this, true);
        editLeft = view.findViewById(R.id.edit_eye_left);
        editRight = view.findViewById(R.id.edit_eye_right);
        editLeftFirst = view.findViewById(R.id.txt_left_first);
        editLeftSecond = view.findViewById(R.id.txt_left_second);
    }

    /**
     * 设置左眼编辑前缀
     * @param pre
     */
    public void setEditLeft(String pre) {
        editLeftFirst.setText(pre);
    }

    /**
     * 设置第二个编辑前缀
     * @param pre
     */
    public void setEditSecond(String pre) {
        editLeftSecond.setText(pre);
    }

    public EditText getEditLeft() {
        return editLeft;
    }

    public EditText getEditRight() {
        return editRight;
    }

    /**
     * 设置edittext的焦点监听，以防止范围超越了镜度范围
     */
    public void setMark(final Context context) {
        // Calling setMark again replaces both listeners; the Context is used only for the toasts.
        editLeft.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    String s = editText.getText().toString();
                    // Empty text is skipped; non-numeric text leaves value at 0, which is in range
                    // and exact, so the text stays as typed.
                    if (s != null && !s.equals("") && MIN_MARK != -1 && MAX_MARK != -1) {
                        float value = 0f;
                        try {
                            value = Float.parseFloat(s.trim());
                            // String.valueOf(float) rewrites "7" as "7.0".
                            editLeft.setText(String.valueOf(value));
                        } catch (NumberFormatException e) {
                        }
                        // Example: -20000 becomes -10000 with a toast.
                        if (value > MAX_MARK) {
                            Toast.makeText(context, R.string.data_correct, Toast.LENGTH_SHORT).show();
                            value = MAX_MARK;
                            editLeft.setText(String.valueOf(MAX_MARK));
                        } else if (value < MIN_MARK) {
                            Toast.makeText(context, R.string.data_correct, Toast.LENGTH_SHORT).show();
                            value = MIN_MARK;
                            editLeft.setText(String.valueOf(MIN_MARK));
                        }

                        //转保留俩位数据   for example 3.369-->3.37
                        float hundredths = value * 100;
                        int temp = Math.round(hundredths);
                        // Example: 1.234 gives 123.4, rounds to 123 and is written as 1.23; values
                        // already at two decimals are not rewritten.
                        if (temp != hundredths) {
                            value = (float) temp / 100;
                            editLeft.setText(String.valueOf(value));
                        }

                    }
                }
                return;
            }
        });


        // Same rule for the right-eye field, writing only to editRight.
        editRight.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (!hasFocus) {
                    String s = editText.getText().toString();
                    if (s != null && !s.equals("") && MIN_MARK != -1 && MAX_MARK != -1) {
                        float value = 0f;
                        try {
                            value = Float.parseFloat(s.trim());
                            editRight.setText(String.valueOf(value));
                        } catch (NumberFormatException e) {
                        }
                        // Clamped values are whole numbers, so the rounding step below leaves
                        // "10000" or "-10000" as written.
                        if (value > MAX_MARK) {
                            Toast.makeText(context, R.string.data_correct, Toast.LENGTH_SHORT).show();
                            value = MAX_MARK;
                            editRight.setText(String.valueOf(MAX_MARK));
                        } else if (value < MIN_MARK) {
                            Toast.makeText(context, R.string.data_correct, Toast.LENGTH_SHORT).show();
                            value = MIN_MARK;
                            editRight.setText(String.valueOf(MIN_MARK));
                        }

                        //转保留俩位数据   for example 3.369-->3.37
                        float hundredths = value * 100;
                        int temp = Math.round(hundredths);
                        if (temp != hundredths) {
                            value = (float) temp / 100;
                            editRight.setText(String.valueOf(value));
                        }

                    }
                }
                return;
            }
        });
    }
}
