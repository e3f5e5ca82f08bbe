package com.fenradex.jinrizuji.app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * 定位工具：取系统已知的最新位置，结果放在 longitude / latitude
 */
public class LocationUtils {

    public static double longitude;
    public static double latitude;

    /**
     * 没有定位权限或系统没有已知位置时抛出异常（调用方捕获后不上传坐标）
     */
    @SuppressLint("MissingPermission")
    public static void initLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("没有定位权限");
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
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
