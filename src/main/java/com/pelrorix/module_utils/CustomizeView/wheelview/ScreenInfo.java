/*
 * Reads the default display's metrics once, in the constructor, and keeps the pixel height;
 * getHeight returns that snapshot, which does not follow later rotation.
 */
package com.pelrorix.module_utils.CustomizeView.wheelview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's display in pixels.
 */
public class ScreenInfo {
    private int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
