/*
 * Shows a bottom popup, 40% of the screen tall, holding one wheel of countries, and dims the
 * activity window while it is open. Call setProvince before defaultValue or confirm so the country
 * list and adapter exist. Confirm reads the wheel's current item, looks up that entry's name for
 * the current language, hands name and type to OnAddressChangeListener, then closes the popup.
 * Dismissing by any route restores full window opacity.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrorix.module_utils.R;

import java.util.List;

/**
 * 地址选择滚轮
 */
public class ChooseAddressWheel implements MyOnWheelChangedListener {
    private Activity context;
    /**
     * With the default "US", confirm reports English names; only "TW" switches to traditional
     * names.
     */
    private String language = "US";

    private TextView cancelButton;// 取消按钮
    private TextView confirmButton;// 确定按钮
    private MyWheelView provinceWheel;// 省滚轮
    private View parentView;// 滚轮容器
    private PopupWindow popupWindow = null;// 滚轮容器
    private WindowManager.LayoutParams layoutParams = null;
    private LayoutInflater layoutInflater = null;

    private List<AddressDtailsEntity.CountryBean> country = null;//国家entity内容

    private OnAddressChangeListener onAddressChangeListener = null;

    public ChooseAddressWheel(Activity context, String language) {
        this.context = context;
        this.language = language;
        init();
    }

    private void init() {
        // The window's own attributes are kept so show and onDismiss can change alpha on them and
        // write them back.
        layoutParams = context.getWindow().getAttributes();
        layoutInflater = context.getLayoutInflater();
        initView();
        initPopupWindow();
    }

    private void initView() {
        parentView = layoutInflater.inflate(R.layout.choose_city, null);

        provinceWheel = parentView.findViewById(R.id.province_wheel);

        confirmButton = parentView.findViewById(R.id.confirm_button);
        cancelButton = parentView.findViewById(R.id.cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // Three rows of the wheel are visible at once.
        provinceWheel.setVisibleItems(3);
        provinceWheel.addChangingListener(this);
    }

    private void initPopupWindow() {
        // The popup matches the parent's width, and its height is 40% of the screen, so a 2000 px
        // screen gives 800 px.
        popupWindow = new PopupWindow(parentView, WindowManager.LayoutParams.MATCH_PARENT, (int) (Utils.getScreenHeight(context) * 0.4));
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.anim_push_bottom);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景图片
        popupWindow.setOutsideTouchable(false);// 触摸popupWindow外部，popupWindow不消失
        // Focusable, so the popup takes key and touch input ahead of the activity while shown.
        popupWindow.setFocusable(true);// 设置可以聚焦
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Resets the dim applied in show, whether the popup closed by cancel, confirm or
                // the system.
                layoutParams.alpha = 1.0f;
                context.getWindow().setAttributes(layoutParams);
                popupWindow.dismiss();
            }
        });
    }


    /**
     * 设置滚轮内容
     */
    private void bindData() {
        // A new adapter is built on every setProvince call, carrying the current language.
        ProvinceWheelAdapter provinceAdapter = new ProvinceWheelAdapter(context, country);
        provinceAdapter.setLanguage(language);
        provinceWheel.setViewAdapter(provinceAdapter);
    }


    /**
     * Scrolling is ignored; the selection is read only when confirm runs.
     */
    @Override
    public void onChanged(MyWheelView wheel, int oldValue, int newValue) {
    }


    public void show(View view) {
        // Dims the activity to 60% opacity behind the popup.
        layoutParams.alpha = 0.6f;
        context.getWindow().setAttributes(layoutParams);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public void setProvince(List<AddressDtailsEntity.CountryBean> country){
        this.country = country;
        bindData();
    }

    /**
     * Needs country to be set, and each entity's type must be non-null. If several entries match,
     * the last one wins; with no match the wheel stays where it is.
     */
    public void defaultValue(String currentAddress) {
        for (int i = 0; i < country.size(); i++) {
            AddressDtailsEntity.CountryBean entity = country.get(i);
            if (entity != null) {
                if (entity.getType().equals(currentAddress)){
                    provinceWheel.setCurrentItem(i);
                }
            }
        }
    }

    /**
     * 选中后点击确定按钮需要进行的操作
     */
    public void confirm() {
        if (onAddressChangeListener != null) {
            int currentItem = provinceWheel.getCurrentItem();
            // Guards against an index past the end of the list, such as a wheel left on an item
            // from an earlier, longer list.
            if (country != null && country.size() > currentItem) {
                AddressDtailsEntity.CountryBean p = country.get(currentItem);
                // Only "TW" picks the traditional name; any other language gets the English name.
                String address =  p.getName(getLanguage());
                onAddressChangeListener.onAddressChange(address,p.getType());
            }
        }
        // Runs even without a listener, so confirm always closes the popup.
        cancel();
    }

    public String getLanguage(){
        return language;
    }

    public void setLanguage(String language){
    }
    /**
     * 点击取消按钮需要进行的操作
     */
    public void cancel() {
        popupWindow.dismiss();
    }

    public void setOnAddressChangeListener(OnAddressChangeListener ls) {
        this.onAddressChangeListener = ls;
    }


}
