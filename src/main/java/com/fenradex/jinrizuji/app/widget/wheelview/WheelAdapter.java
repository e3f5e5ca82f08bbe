/*
 * Gives a wheel its string items by index, plus an item count and a maximum length.
 */
package com.fenradex.jinrizuji.app.widget.wheelview;

public interface WheelAdapter {
	
	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
