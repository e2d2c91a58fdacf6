package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.content.Context;

import java.util.List;

/**
 * Region wheel adapter showing each region's name in the set language ("TW" gives the
 * traditional name, anything else the English one).
 */
public class ProvinceWheelAdapter extends BaseWheelAdapter<AddressDtailsEntity.CountryBean> {
    private String language = "US";

    public ProvinceWheelAdapter(Context context, List<AddressDtailsEntity.CountryBean> list) {
        super(context, list);
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    protected CharSequence getItemText(int index) {
        AddressDtailsEntity.CountryBean entity = getItemData(index);
        if (entity != null) {
            return entity.getName(language);
        }
        return null;
    }
}
