/*
 * Reads this app's versionName from its own package info, logging any failure and returning an
 * empty string instead.
 */
package com.welbelix.fusionsdk.util;

import android.content.Context;

public class DeviceUtils {
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            return "";
        }
    }
}
