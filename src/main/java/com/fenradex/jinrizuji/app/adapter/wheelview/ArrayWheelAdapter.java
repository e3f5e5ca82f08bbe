/*
 * Supplies wheel rows from an array: a row's text is the item itself when it is a CharSequence,
 * otherwise its toString(), shown in the tempValue view of the item_birth_year layout.
 */
package com.fenradex.jinrizuji.app.adapter.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenradex.jinrizuji.R;

/**
 * 以数组为数据源的滚轮适配器
 */
@SuppressLint ("ResourceAsColor")
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	/** 
	 * 最大文本大小
	 */
	private int maxTextSize = 24;
	/** 
	 * 最小文本大小
	 */
	
	private int minTextSize = 18;
	
	
	
    // Items
    private T items[];
    
	// Text size starts at maxTextSize (24), and the array reference is kept as is, so later
	// changes to its elements show through.
	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, R.layout.item_birth_year);
		this.setItemTextResource(R.id.tempValue);
		this.setTextSize(maxTextSize);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
	    if (index >= 0 && index < items.length) {
	        T item = items[index];
	        if (item instanceof CharSequence) {
	            return (CharSequence) item;
	        }
	        return item.toString();
	    }
	    // An index outside 0 to length-1, including a negative one, yields null instead of
	    // throwing.
	    return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

}
