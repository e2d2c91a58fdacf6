/*
 * Keeps the list behind a wheel and reports its size as the item count; subclasses turn each item
 * into text.
 */
package com.pelrorix.module_utils.CustomizeView.wheelCityView;

import android.content.Context;

import java.util.List;

/**
 * 滚轮Adapter基类
 *
 * @param <T>
 */
public abstract class BaseWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	public static final int DEFAULT_LENGTH = -1;
	protected List<T> mList = null;
	
	public BaseWheelAdapter(Context context, List<T> list) {
		this(context, list, DEFAULT_LENGTH);
	}

	public BaseWheelAdapter(Context context, List<T> list, int maxLength) {
		super(context);
		this.mList = list;
	}
	
	/**
	 * Returns null for any index outside 0 to size - 1 instead of throwing; mList itself must be
	 * non-null.
	 */
	public T getItemData(int index) {
		T data = null;
		if (index >= 0 && index < mList.size()) {
			data = mList.get(index);
		}
		return data;
	}
	
	@Override
	public int getItemsCount() {
		return mList.size();
	}

}
