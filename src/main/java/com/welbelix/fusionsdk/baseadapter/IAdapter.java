/*
 * Contract between the fusion SDK and one channel's adapter, which AdapterManager creates by name.
 * BaseAdapter supplies defaults for every method except initSDK, login, logout, pay and exit,
 * which each channel must implement.
 */
package com.welbelix.fusionsdk.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;

import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.GameRoleInfo;

import org.json.JSONObject;

/**
 * 渠道适配器
 */
public interface IAdapter {
    void setAppActivity(Activity activity);

    void setIsLandScape(boolean isLandScape);

    boolean isNeedShowPolicy(Activity activity);

    SpannableString setPolicyContent();

    /**
     * 为true时渠道自己处理权限，聚合只申请配置中的自定义权限
     */
    boolean isHandlePermission(Activity activity);

    void initSDK(Activity activity);

    void login(Activity activity, String extraJson);

    void switchLogin(Activity activity, String extraJson);

    void logout(Activity activity);

    /**
     * Gets the server's order result and the current role; VivoHelper.createPayInfo shows how the
     * order's notify url and the role's id, name and server name feed a channel pay request.
     */
    void pay(Activity activity, FsOrderInfo orderInfoEntity, GameRoleInfo gameRoleInfo, JSONObject productInfo);

    void exit(Activity activity);

    boolean isShowExitDialog();

    boolean isSupportMethod(String methodName);

    String getSdkName();

    void callExtMethod(Activity activity, String methodName, Object... paramObjects);

    String getExtrasConfig(String key);

    void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo);

    void showFloatView(Activity activity, boolean isShow);

    boolean isShowUserCenter();

    void showUserCenter(Activity activity, boolean isShow);

    ChannelUserInfo getChannelUserInfo();

    boolean isShowLogoutButton();

    Context attachBaseContext(Context base);
}
