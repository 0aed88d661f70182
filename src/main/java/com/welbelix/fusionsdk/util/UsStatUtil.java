/*
 * Returns the Settings.Secure ANDROID_ID read through the given context's content resolver.
 */
package com.welbelix.fusionsdk.util;

import android.content.Context;
import android.provider.Settings;

public class UsStatUtil {
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
