/*
 * Runs one HTTP request per call for an ApiRequestCallback. First the callback fills the parameter
 * map from the stored init params, and onRequestStart runs on the calling thread. A new thread
 * then sends the form-encoded parameters, either as a POST body or appended to a GET URL, and
 * posts the outcome back to the main looper. Only an HTTP 200 reply counts as network success. Any
 * exception or other status delivers its message as rsp with isNetworkSucc false.
 */
package com.welbelix.fusionsdk.net;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.ApiRequestCallback;
import com.welbelix.fusionsdk.util.MkLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：在子线程发送，在UI线程回调
 */
public class MkNetWorker {

    /**
     * Applied separately to connecting and to reading, so each stage may wait up to 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * POST表单
     */
    public static void requestData(Activity activity, String url, ApiRequestCallback callback, int requestType) {
        request(url, false, callback, requestType);
    }

    /**
     * GET，参数拼在url后
     */
    public static void requestData4Get(Activity activity, String url, ApiRequestCallback callback, int requestType) {
        request(url, true, callback, requestType);
    }

    private static void request(final String url, final boolean isGet, final ApiRequestCallback callback, final int requestType) {
        final HashMap<String, Object> dataMap = new HashMap<>();
        try {
            callback.handleDataMap(UsLocalSaveHelper.getInstance().getUsInitParams(), dataMap);
        } catch (Exception e) {
            // A parameter failure is reported synchronously on the caller's thread, before
            // onRequestStart, so no network call and no progress UI happen.
            MkLog.e("组装请求参数失败 " + e.getMessage(), e);
            callback.onRequestCallback(requestType, false, String.valueOf(e.getMessage()));
            return;
        }
        callback.onRequestStart();
        // Bound to the main looper, so the result reaches the callback on the UI thread whatever
        // thread sent the request.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSucc = false;
                String rsp;
                try {
                    rsp = send(url, isGet, encode(dataMap));
                    isSucc = true;
                } catch (Exception e) {
                    MkLog.e("请求失败 " + url + " " + e);
                    rsp = String.valueOf(e.getMessage());
                }
                final boolean isNetworkSucc = isSucc;
                final String result = rsp;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestCallback(requestType, isNetworkSucc, result);
                    }
                });
            }
        }, "MkNetWorker").start();
    }

    /**
     * Values are converted to strings and percent-encoded, and null becomes empty; order follows
     * HashMap iteration. E.g. {a="x y", b=null} gives a=x%20y&b=, and an empty map yields "".
     */
    private static String encode(Map<String, Object> dataMap) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    private static String send(String url, boolean isGet, String params) throws Exception {
        // For GET the encoded parameters are concatenated directly onto url, so any ? or &
        // separator has to be its last character already.
        HttpURLConnection conn = (HttpURLConnection) new URL(isGet ? url + params : url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (!isGet) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = conn.getResponseCode();
        // Any status other than 200, including other 2xx codes, becomes an IOException whose
        // message, such as "HTTP 500", becomes rsp.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new java.io.IOException("HTTP " + status);
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
