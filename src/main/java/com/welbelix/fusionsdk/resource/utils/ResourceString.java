/*
 * Resolves a string resource by name through getIdentifier in the app's own package, using the
 * stored application context; no context and an id of 0 both yield "".
 */
package com.welbelix.fusionsdk.resource.utils;

import android.content.Context;

import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

/**
 * 按名字读取字符串资源，找不到时返回空串
 */
public class ResourceString {
    public static String getString(String name) {
        Context context = UsLocalSaveHelper.getInstance().getFsApplicationContext();
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
