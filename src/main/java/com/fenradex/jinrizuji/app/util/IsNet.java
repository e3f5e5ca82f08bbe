/*
 * Reports whether the active network exists and is connected. It falls back to the application
 * context when none is given.
 */
package com.fenradex.jinrizuji.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenradex.jinrizuji.framework.SApplication;

/**
 * 网络状态判断
 */
public class IsNet {

    /**
     * 当前是否有已连接的网络；context 为 null 时（无回调的请求）使用应用 Context
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            context = SApplication.getContext();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
