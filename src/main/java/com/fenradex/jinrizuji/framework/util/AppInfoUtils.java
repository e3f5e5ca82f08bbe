/*
 * Reports whether the device has a SIM that is ready for use, by reading the SIM state from the
 * TelephonyManager system service.
 */
package com.fenradex.jinrizuji.framework.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备信息工具
 */
public class AppInfoUtils {

    private AppInfoUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 是否插有可用的SIM卡
     */
    public static boolean ishasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and any state other than READY, such as absent or
        // PIN-locked, both count as no SIM.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
