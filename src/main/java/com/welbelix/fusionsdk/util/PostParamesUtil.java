/*
 * Serializes the extra map through MkUtil.getJsonStr4Map, so a null map gives "{}".
 */
package com.welbelix.fusionsdk.util;

import java.util.HashMap;

public class PostParamesUtil {
    /**
     * Bi心跳extra字段的JSON串
     */
    public static String getBiTrackingJsonStrExtStr(HashMap<String, Object> extMap) {
        return MkUtil.getJsonStr4Map(extMap);
    }
}
