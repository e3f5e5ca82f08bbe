/*
 * Returns the display width in pixels from the context's resource display metrics.
 */
package com.fenradex.jinrizuji.app.util;

import android.content.Context;

/**
 * 屏幕信息工具
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
