/*
 * Opens the system's app-details settings page for this package, so the user can grant permissions
 * by hand.
 */
package com.fenradex.jinrizuji.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限相关工具
 */
public class JurisdictionUtil {

    /**
     * 打开本应用的系统详情设置页，让用户手动开启权限
     */
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this start from a non-Activity context, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
