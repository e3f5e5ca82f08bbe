package com.fenradex.jinrizuji.framework.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理类
 *
 */
public class T {

    private T() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * When false, every show method except showText does nothing.
     */
    public static boolean isShow = true;

    /**
     * 显示Toast（使用长时长）
     *
     * @param context
     * @param message
     */
    public static void showShort(Context context, CharSequence message) {
        // Despite its name, showShort also uses LENGTH_LONG.
        if (isShow) {
            showText(context, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * 显示Toast（使用长时长）
     *
     * @param context
     * @param message
     */
    public static void showShort(Context context, int message) {
        // An int message is turned into its digits, not looked up as a string resource, so 42
        // shows "42".
        if (isShow) {
            showText(context, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, CharSequence message) {
        if (isShow) {
            showText(context, message, Toast.LENGTH_LONG);

        }
    }

    /**
     * 长时间显示Toast
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, int message) {
        if (isShow) {
            showText(context, message, Toast.LENGTH_LONG);

        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (isShow) {
            showText(context, message, duration);
        }
    }

    /**
     * 自定义显示Toast时间
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void show(Context context, int message, int duration) {
        if (isShow) {
            showText(context, message, duration);
        }
    }

    /**
     * A single shared Toast, created with the application context of the first context passed in.
     */
    public static Toast toast;

    /**
     * 自定义显示Toast时间
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void showText(Context context, Object message, int duration) {
        // Reusing the one Toast makes a new message replace the visible one instead of queueing
        // behind it.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message + "", duration);
        } else {
            toast.setText(message + "");
            toast.setDuration(duration);
        }
        toast.show();
    }

}
