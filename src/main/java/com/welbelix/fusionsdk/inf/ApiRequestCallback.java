package com.welbelix.fusionsdk.inf;

import com.welbelix.fusionsdk.entity.FsInitParams;

import java.util.HashMap;

import org.json.JSONException;

/**
 * MkNetWorker一次请求的参数与结果
 */
public abstract class ApiRequestCallback {

    /**
     * 组装请求参数
     */
    public abstract void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException;

    /**
     * 请求开始，在UI线程调用
     */
    public void onRequestStart() {
    }

    /**
     * 请求结束，在UI线程调用；isNetworkSucc为false时rsp为错误信息
     */
    public abstract boolean onRequestCallback(int requestType, boolean isNetworkSucc, String rsp);

    /**
     * 网络错误时用户选择重试
     */
    public void onNetworkErrOkCallback() {
    }
}
