/*
 * Looks up the newest last-known fix among the enabled location providers and stores its
 * coordinates in static fields. It does not request fresh updates.
 */
package com.fenradex.jinrizuji.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 定位工具：取系统已知的最新位置，结果放在 longitude / latitude
 */
public class LocationUtils {

    /**
     * Both coordinates are 0.0 until a lookup succeeds. A failed lookup leaves the previous values
     * in place.
     */
    public static double longitude;
    public static double latitude;

    /**
     * 没有定位权限（系统抛出 SecurityException）或系统没有已知位置时抛出异常（调用方捕获后坐标留空）
     */
    @SuppressLint("MissingPermission")
    public static void initLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only the enabled providers. With none enabled, best stays null.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            // The newest fix wins by timestamp. Example: a network fix at time 2000 beats a GPS
            // fix at time 1500.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            throw new IllegalStateException("没有可用的位置");
        }
        longitude = best.getLongitude();
        latitude = best.getLatitude();
    }
}
