/*
 * Fills a wheel from a fixed array; CharSequence items are shown as they are, and any other item
 * through toString.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.content.Context;

/**
 * 数组滚轮Adapter
 *
 * @param <T>
 */
public class MyArrayWheelAdapter<T> extends AbstractWheelTextAdapter{
        private T[] items;

	public MyArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	/**
	 * An index outside the array gives null; an element inside the range must be non-null, since
	 * toString is called on it.
	 */
	@Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

        @Override
        public int getItemsCount() {
	        return items.length;
        }

}
