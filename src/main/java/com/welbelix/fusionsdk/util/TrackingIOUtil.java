/*
 * Starts TrackingIO with the Activity's application context, app key and channel id, then logs the
 * channel id.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;

import com.trackingio.sdk.TrackingIO;

/**
 * 热云(TrackingIO)归因SDK初始化
 */
public class TrackingIOUtil {
    public static void TIInitTrackingIO(Activity activity, String appKey, String channelId) {
        TrackingIO.init(activity.getApplicationContext(), appKey, channelId);
        MkLog.d("热云SDK初始化 channelId=" + channelId);
    }
}
