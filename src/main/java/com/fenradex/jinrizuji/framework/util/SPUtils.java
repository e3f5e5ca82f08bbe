/*
 * Reads string values from the app's private SharedPreferences file named by
 * Configure.SP_FILE_NAME, using SApplication's context so callers need not pass one.
 */
package com.fenradex.jinrizuji.framework.util;

import android.content.Context;

import com.fenradex.jinrizuji.app.util.Configure;
import com.fenradex.jinrizuji.framework.SApplication;

/**
 * SharedPreferences读取工具，文件与 SApplication 的全局数据相同（Configure.SP_FILE_NAME）
 */
public class SPUtils {

    private SPUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static String get(String key, String defaultValue) {
        // Returns defaultValue when the key is absent; a value stored under the key with a
        // non-string type makes getString throw ClassCastException.
        return SApplication.getContext().getSharedPreferences(Configure.SP_FILE_NAME, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }
}
