/*
 * Wraps a request to the aggregate server with UI feedback. onRequestStart may show a progress
 * dialog, and onRequestCallback closes it. On success it parses the JSON reply and hands code, msg
 * and the top-level data entries to the IFusionRequestCallback; on network failure it shows a
 * retry dialog. The return value is true only for code 0. After a network failure the result
 * callback waits until the user taps cancel, while tapping retry calls the onNetworkErrOkCallback
 * hook instead.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.welbelix.fusionsdk.util.CommonTipDialog;
import com.welbelix.fusionsdk.util.MkLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聚合服务器请求：请求中显示提示语，解析{"code","msg","data"}后回调；网络错误时提示重试
 */
public abstract class ApiFusionRequestCallback extends ApiRequestCallback {

    private final Activity activity;
    private final String tip;
    private final IFusionRequestCallback fusionRequestCallback;
    /**
     * Set only when a non-empty tip was given; otherwise it stays null and onRequestCallback has
     * nothing to dismiss.
     */
    private ProgressDialog progressDialog;

    public ApiFusionRequestCallback(Activity activity, IFusionRequestCallback fusionRequestCallback) {
        this(activity, null, fusionRequestCallback);
    }

    public ApiFusionRequestCallback(Activity activity, String tip, IFusionRequestCallback fusionRequestCallback) {
        this.activity = activity;
        this.tip = tip;
        this.fusionRequestCallback = fusionRequestCallback;
    }

    @Override
    public void onRequestStart() {
        if (!TextUtils.isEmpty(tip)) {
            progressDialog = ProgressDialog.show(activity, null, tip);
        }
    }

    @Override
    public boolean onRequestCallback(int requestType, boolean isNetworkSucc, String rsp) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!isNetworkSucc) {
            showNetworkErrDialog(rsp);
            return false;
        }
        int code;
        String msg;
        Map<String, Object> dataMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(rsp);
            // A reply without a numeric code counts as -1, that is, failure; a missing msg becomes
            // an empty string.
            code = json.optInt("code", -1);
            msg = json.optString("msg");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                // Only top-level keys are copied, so nested objects and arrays stay as JSON
                // values. E.g. {"code":0,"msg":"ok","data":{"orderId":"a1"}} gives callback(0,
                // "ok", {orderId=a1}) and returns true.
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    dataMap.put(key, data.get(key));
                }
            }
        } catch (Exception e) {
            MkLog.e("解析聚合服务器返回失败 " + rsp, e);
            code = -1;
            msg = "数据解析失败";
        }
        if (fusionRequestCallback != null) {
            fusionRequestCallback.onFusionSDKRequestCallback(code, msg, dataMap);
        }
        return code == 0;
    }

    private void showNetworkErrDialog(final String errMsg) {
        // Passing false as cancelable means back and outside taps cannot close the dialog, so the
        // user has to pick retry or cancel.
        CommonTipDialog dialog = new CommonTipDialog(activity, false, new ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                onNetworkErrOkCallback();
            }

            @Override
            public void onCancel() {
                // The deferred result for a network failure: code -1 with the error text from the
                // network layer.
                if (fusionRequestCallback != null) {
                    fusionRequestCallback.onFusionSDKRequestCallback(-1, errMsg, new HashMap<String, Object>());
                }
            }
        });
        dialog.setContent("网络异常，请检查网络后重试");
        dialog.setConfirmBtnTxt("重试");
        dialog.setTitleGone();
        dialog.setAutoDismissDialog();
        dialog.show();
    }
}
