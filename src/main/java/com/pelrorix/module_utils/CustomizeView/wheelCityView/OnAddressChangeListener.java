package com.pelrorix.module_utils.CustomizeView.wheelCityView;

/**
 * Receives the confirmed region: its display name and its Type code.
 */
public interface OnAddressChangeListener {
    void onAddressChange(String address, String type);
}
