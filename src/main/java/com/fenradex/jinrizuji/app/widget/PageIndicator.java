package com.fenradex.jinrizuji.app.widget;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator itself can receive the pager's page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public abstract void setViewPager(ViewPager viewPager);

	public abstract void setViewPager(ViewPager viewPager, int initialPosition);

	public abstract void setCurrentItem(int item);

	public abstract void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public abstract void notifyDataSetChanged();
}
