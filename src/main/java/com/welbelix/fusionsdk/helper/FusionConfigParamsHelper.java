/*
 * Lazily created singleton holding the SDK config as JSON. Until setFusionConfig succeeds it holds
 * an empty object, so every getter returns null.
 */
package com.welbelix.fusionsdk.helper;

import android.content.Context;

import com.welbelix.fusionsdk.util.MkLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 读取assets/mk_fusionsdk_config中的聚合配置
 */
public class FusionConfigParamsHelper {

    private static FusionConfigParamsHelper instance = null;

    private JSONObject config = new JSONObject();

    public static FusionConfigParamsHelper getInstance() {
        if (instance == null) {
            instance = new FusionConfigParamsHelper();
        }
        return instance;
    }

    /**
     * 配置文件不存在或不是含sdk_name的JSON时返回false
     */
    public boolean setFusionConfig(Context context) {
        try (InputStream in = context.getAssets().open("mk_fusionsdk_config")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns 0 or -1 and decodes only at the end, so UTF-8 characters
            // split across 4096-byte reads stay whole.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            if (json.optString("sdk_name").isEmpty()) {
                return false;
            }
            // config is replaced only after the sdk_name check, so a failed load keeps the
            // previous config.
            config = json;
            return true;
        } catch (Exception e) {
            MkLog.e("读取聚合配置失败 " + e.getMessage());
            return false;
        }
    }

    public String getSDKName() {
        return getSDKParam("sdk_name");
    }

    public String getSDKParam(String key) {
        // has separates an absent key, which gives null, from a present one; optString turns a
        // number 5 into the text 5.
        return config.has(key) ? config.optString(key) : null;
    }

    /**
     * 自定义权限列表(JSON数组)，未配置时为null
     */
    public String getFsPermission() {
        return getSDKParam("fs_permission");
    }
}
