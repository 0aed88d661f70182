/*
 * Passes a background request's outcome to an optional IFusionRequestCallback, with no dialog and
 * no JSON parsing. Network success maps to code 0 and failure to -1. The raw response or error
 * text becomes the message, and the map is empty.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;

import java.util.HashMap;

/**
 * Bi请求：后台进行，不显示提示，网络错误不重试
 */
public abstract class ApiBiTrackingRequestCallback extends ApiRequestCallback {

    private final IFusionRequestCallback fusionRequestCallback;

    public ApiBiTrackingRequestCallback(Activity activity, IFusionRequestCallback fusionRequestCallback) {
        this.fusionRequestCallback = fusionRequestCallback;
    }

    @Override
    public boolean onRequestCallback(int requestType, boolean isNetworkSucc, String rsp) {
        if (fusionRequestCallback != null) {
            fusionRequestCallback.onFusionSDKRequestCallback(isNetworkSucc ? 0 : -1, rsp, new HashMap<String, Object>());
        }
        return isNetworkSucc;
    }
}
