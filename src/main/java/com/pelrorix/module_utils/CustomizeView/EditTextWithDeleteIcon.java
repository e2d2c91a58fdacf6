/*
 * Adds a tap-to-clear icon to an EditText by putting a sized drawable in the right
 * compound-drawable slot and switching it on and off. The view registers itself as its own focus
 * listener and text watcher, and both callbacks go to updateIcon, which works out from the current
 * focus and text whether the icon shows. onTouchEvent treats a finger lifted over the icon's area
 * as a request to clear the text. If a caller sets a different focus listener, this one is
 * replaced and the icon stops following focus.
 */
package com.pelrorix.module_utils.CustomizeView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelrorix.module_utils.R;

/**
 * An EditText that shows a delete icon at its right end while it has focus and text; tapping
 * the icon clears the text.
 */
public class EditTextWithDeleteIcon extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable deleteIcon;

    public EditTextWithDeleteIcon(Context context) {
        super(context);
        init();
    }

    public EditTextWithDeleteIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDeleteIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.edit_delete_icon);
        // The icon is square at 1.2 times the text size; for example, 40px text gives a 48px icon.
        // setBounds is needed because setCompoundDrawables draws with the drawable's existing
        // bounds.
        int size = (int) (getTextSize() * 1.2f);
        deleteIcon.setBounds(0, 0, size, size);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // Sets the starting state; an unfocused view starts without the icon.
        updateIcon();
    }

    private void updateIcon() {
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        // Only slot 2 (right) is swapped, so left, top and bottom drawables set elsewhere are
        // kept.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? deleteIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Slot 2 is non-null only while updateIcon shows the icon, so otherwise taps go straight
        // to the normal EditText handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // For example, width 600, right padding 20 and a 48px icon give 532; a lift at any x
            // of 532 or more clears, whatever its y.
            int iconLeft = getWidth() - getPaddingRight() - deleteIcon.getBounds().width();
            if (event.getX() >= iconLeft) {
                // Clearing fires onTextChanged, which hides the icon again; returning true keeps
                // this lift from the EditText's own touch handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateIcon();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
