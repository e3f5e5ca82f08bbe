package com.fenradex.jinrizuji.app.adapter;

/**
 * Gives an icon resource for each index from 0 to getCount() - 1.
 */
public interface IconPagerAdapter {
    /**
     * Get resource ID for icon at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    /**
     * Get number of icons in the adapter.
     */
    int getCount();
}
