/*
 * Stand-in for the TrackingIO attribution SDK (an ad attribution service), which is not rebuilt
 * here: it only records the key and channel it was started with.
 */
package com.trackingio.sdk;

import android.content.Context;

public class TrackingIO {
    public static String appKey;
    public static String channelId;

    public static void init(Context context, String appKey, String channelId) {
        TrackingIO.appKey = appKey;
        TrackingIO.channelId = channelId;
    }
}
