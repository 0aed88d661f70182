/*
 * Gives adapters one call that ends the game process through MkUtil.exitApp.
 */
package com.welbelix.fusionsdk.adapter.utils;

import android.app.Activity;

import com.welbelix.fusionsdk.util.MkUtil;

public class SdkUtils {
    /**
     * 渠道确认退出后结束游戏进程
     */
    public static void exitGameProcess(Activity activity) {
        MkUtil.exitApp(activity);
    }
}
