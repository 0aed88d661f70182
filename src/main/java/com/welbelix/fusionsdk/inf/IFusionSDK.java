/*
 * Entry points the game calls on the aggregate SDK. init registers a listener that later receives
 * results, alongside login, logout, pay and exit. Further hooks cover reporting, the floating
 * view, the user center and the Application context. Capability queries such as isSupportMethod,
 * isShowExitDialog and isShowUserCenter let the game decide whether to call the matching action.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.listener.FusionSDKListener;

/**
 * 聚合SDK对游戏提供的接口
 */
public interface IFusionSDK {
    void init(Activity activity, FsInitParams fsInitParams, FusionSDKListener usListener);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, FsPayParams fsPayParams);

    void exit(Activity activity);

    void setIsLandScape(boolean isLandScape);

    boolean isShowExitDialog();

    /**
     * Lets the caller check a name before passing it, with its arguments, to callExtMethod.
     */
    boolean isSupportMethod(String methodName);

    String getSdkName();

    void callExtMethod(Activity activity, String methodName, Object... paramObjects);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Looks up one extra configuration value by key.
     */
    String getExtrasConfig(String key);

    void submitGameData(Activity activity, String metric, String jsonString);

    void showFloatView(Activity activity, boolean isShow);

    void reportExceptionData(Activity activity, String exceptionName, String exceptionMsg, String stackTrace);

    void reportExceptionUserData(Activity activity, String userKey, String userValue);

    /**
     * trackEvent takes the same activity, metric and JSON string arguments.
     */
    @Deprecated
    void sendBiData(Activity activity, String metric, String jsonString);

    void trackEvent(Activity activity, String metric, String jsonString);

    boolean isShowUserCenter();

    void showUserCenter(Activity activity, boolean isShow);

    ChannelUserInfo getChannelUserInfo();

    boolean isShowLogoutButton();

    Context attachBaseContext(Context base);

    Application getApplication();

    Context getApplicationContext();
}
