/*
 * Sends named tracking events with a JSON payload through FusionSDKApiManager's BI call. The three
 * preset methods send fixed event names with the empty object "{}". Results are only logged, so
 * callers never learn whether an event arrived.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;

import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;

import java.util.Map;

/**
 * 打点事件，统一交给聚合服务器的reportAction
 */
public class BiTrackingUtil {

    /**
     * Created lazily by the first getInstance call and reused afterwards.
     */
    private static BiTrackingUtil instance = null;

    public static BiTrackingUtil getInstance() {
        if (instance == null) {
            instance = new BiTrackingUtil();
        }
        return instance;
    }

    /**
     * 首次打开App
     */
    public void sendOpenApp4Fs(Activity activity) {
        sendBiData(activity, "fs_first_open_app", "{}");
    }

    /**
     * 每次打开App
     */
    public void sendOpenApp4SA(Activity activity) {
        sendBiData(activity, "open_app", "{}");
    }

    /**
     * 打开登录页
     */
    public void sendLoginPage4Fs(Activity activity) {
        sendBiData(activity, "fs_login_page", "{}");
    }

    public void sendBiData(Activity activity, final String metric, String jsonString) {
        FusionSDKApiManager.getInstance().callFusionSDKSendBiData(activity, metric, jsonString, new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson) {
                // Logging is the only handling of the result; failures are neither retried nor
                // passed on.
                MkLog.d("sendBiData " + metric + " code=" + resCode + " msg=" + resMsg);
            }
        });
    }
}
