/*
 * Callback pair that signals when scrolling of a WheelView starts and when it finishes.
 */
package com.fenradex.jinrizuji.app.widget.wheelview;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
