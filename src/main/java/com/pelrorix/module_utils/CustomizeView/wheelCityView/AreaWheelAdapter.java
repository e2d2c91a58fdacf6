/*
 * Fills a wheel with the English names of CountryBean entries; an index outside the list has no
 * entry, so it yields null text.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.content.Context;

import java.util.List;

/**
 * 地区滚轮Adapter
 */
public class AreaWheelAdapter extends BaseWheelAdapter<AddressDtailsEntity.CountryBean> {

    public AreaWheelAdapter(Context context, List<AddressDtailsEntity.CountryBean> list) {
        super(context, list);
    }


    @Override
    protected CharSequence getItemText(int index) {
        final AddressDtailsEntity.CountryBean entity = getItemData(index);
        if (entity != null) {
            return entity.getEnglishName();
        }
        return null;
    }

}
