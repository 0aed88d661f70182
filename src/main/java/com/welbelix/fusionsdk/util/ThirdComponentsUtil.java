/*
 * Lazily created singleton with two init hooks, one for the Application stage and one for game
 * init; both only log the sdkName and leave the context unread.
 */
package com.welbelix.fusionsdk.util;

import android.content.Context;

/**
 * 三方组件的初始化入口：Application阶段和游戏init阶段各一次
 */
public class ThirdComponentsUtil {

    private static ThirdComponentsUtil instance = null;

    public static ThirdComponentsUtil getInstance() {
        if (instance == null) {
            instance = new ThirdComponentsUtil();
        }
        return instance;
    }

    public void init4Application(Context context, String sdkName) {
        MkLog.i("三方组件(Application)初始化, sdkName=" + sdkName);
    }

    public void init(Context context, String sdkName) {
        MkLog.i("三方组件初始化, sdkName=" + sdkName);
    }
}
