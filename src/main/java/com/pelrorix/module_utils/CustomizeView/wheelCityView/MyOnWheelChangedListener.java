package com.pelrorix.module_utils.CustomizeView.wheelCityView;

/**
 * Told each time the wheel's current item changes, also while it scrolls.
 */
public interface MyOnWheelChangedListener {
    void onChanged(MyWheelView wheel, int oldValue, int newValue);
}
