/*
 * Thin wrappers over android.util.Log that tag every message "FusionSDK"; the two-argument e also
 * logs the throwable's stack trace.
 */
package com.welbelix.fusionsdk.util;

import android.util.Log;

public class MkLog {
    private static final String TAG = "FusionSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
