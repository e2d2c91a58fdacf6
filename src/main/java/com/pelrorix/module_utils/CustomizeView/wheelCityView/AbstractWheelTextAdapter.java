package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.content.Context;

/**
 * Supplies the item count and item texts that a {@link MyWheelView} draws.
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    /**
     * Item text size in pixels; 0 lets the wheel use its default.
     */
    private int textSize = 0;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    /**
     * May return null for an index it has no text for; the wheel then leaves that row empty.
     */
    protected abstract CharSequence getItemText(int index);

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
