/*
 * Results the game receives from the aggregate SDK; each failure callback carries a code and
 * message, and init failures also carry a type.
 */
package com.welbelix.fusionsdk.listener;

/**
 * 游戏接收聚合SDK结果的回调
 */
public interface FusionSDKListener {
    void onInitSuccess();

    void onInitFailed(int type, int code, String msg);

    /**
     * @param accountID 聚合用户ID
     * @param token     聚合登录token
     */
    void onLoginSuccess(long accountID, String token);

    void onLoginFailed(int code, String msg);

    void onLogout();

    void onPaySuccess();

    void onPayFailed(int code, String msg);
}
