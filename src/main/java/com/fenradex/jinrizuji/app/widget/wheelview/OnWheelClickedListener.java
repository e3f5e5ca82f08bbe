/*
 * Callback that receives a WheelView and the index of an item clicked on it.
 */
package com.fenradex.jinrizuji.app.widget.wheelview;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
