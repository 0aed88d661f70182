/*
 * Receives a server request's result code, message and top-level response data as a map.
 */
package com.welbelix.fusionsdk.inf;

import java.util.Map;

/**
 * 聚合服务器请求结果回调：resCode为0表示成功
 */
public interface IFusionRequestCallback {
    void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson);
}
