/*
 * Contract for a ViewPager page indicator: it receives page changes, binds to a pager with an
 * optional start page, and accepts an extra page-change listener.
 */
package com.fenradex.jinrizuji.app.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager viewPager);

	void setViewPager(ViewPager viewPager, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
