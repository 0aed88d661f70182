/*
 * Sends exception data to Bugly's CrashReport only after the Bugly init flag in UsLocalSaveHelper
 * is set. Until then each method logs the data and returns.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;
import com.welbelix.fusionsdk.util.MkLog;

/**
 * 异常上报：Bugly初始化成功后交给Bugly，否则只记录日志
 */
public class BaseAdapterHelper {

    /**
     * Bugly的异常类别：游戏脚本层异常
     */
    private static final int BUGLY_CATEGORY_GAME = 4;

    public static void reportExceptionData4Bugly(Activity activity, String exceptionName, String exceptionMsg, String stackTrace) {
        // The flag is checked on every call, so data sent before it is set is only logged, not
        // kept for later.
        if (!UsLocalSaveHelper.getInstance().isBuglyInitSuccess()) {
            MkLog.e("Bugly未初始化, 异常未上报: " + exceptionName + " " + exceptionMsg);
            return;
        }
        CrashReport.postException(BUGLY_CATEGORY_GAME, exceptionName, exceptionMsg, stackTrace, null);
    }

    public static void reportExceptionUserData4Bugly(Activity activity, String userKey, String userValue) {
        if (!UsLocalSaveHelper.getInstance().isBuglyInitSuccess()) {
            MkLog.e("Bugly未初始化, 用户数据未上报: " + userKey + "=" + userValue);
            return;
        }
        // putUserData takes the activity as its Context.
        CrashReport.putUserData(activity, userKey, userValue);
    }
}
