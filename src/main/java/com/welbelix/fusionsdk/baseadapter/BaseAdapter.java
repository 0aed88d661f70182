/*
 * Abstract base for channel adapters. Subclasses implement initSDK, login, logout, pay and exit,
 * and call the after* methods when the channel SDK reports. Init and login results go through
 * FusionSDKApiManager to the fusion server before the game's listener, read from
 * UsLocalSaveHelper, is told. Pay and logout results go to the listener directly. Submitting a
 * role reports it and starts a repeating BI beat on FsApplicationHelper.FsHandler. Every listener
 * call is skipped while no listener is stored.
 */
package com.welbelix.fusionsdk.baseadapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;

import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.FsApplicationHelper;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.listener.FusionSDKListener;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.util.MkLog;

import java.util.Map;

/**
 * 渠道适配器的公共部分：渠道结果经聚合服务器后交给游戏的FusionSDKListener；
 * 渠道不提供的功能按这里的默认值回答
 */
public abstract class BaseAdapter implements IAdapter {

    /**
     * Set through setAppActivity; afterInitSDK and afterLoginSDK pass it to the API manager, so it
     * must be set before the channel reports init or login.
     */
    private Activity appActivity;
    private boolean isLandScape;
    /**
     * Set from the channel's login detail as soon as afterLoginSDK runs, before the server
     * answers, so it holds the channel user even if the fusion login fails.
     */
    private ChannelUserInfo channelUserInfo;
    /**
     * Non-null once the beat has been scheduled, which stops later role submissions from starting
     * a second loop.
     */
    private Runnable biBeatRunnable;

    public Activity getAppActivity() {
        return appActivity;
    }

    @Override
    public void setAppActivity(Activity activity) {
        this.appActivity = activity;
    }

    @Override
    public void setIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }

    public String getSdkParam(String key) {
        return FusionConfigParamsHelper.getInstance().getSDKParam(key);
    }

    private static FusionSDKListener getListener() {
        return UsLocalSaveHelper.getInstance().getUsListener();
    }

    @Override
    public boolean isNeedShowPolicy(Activity activity) {
        return false;
    }

    @Override
    public SpannableString setPolicyContent() {
        return null;
    }

    @Override
    public boolean isHandlePermission(Activity activity) {
        return false;
    }

    /**
     * 渠道初始化成功后进行聚合初始化
     */
    public void afterInitSDK() {
        FusionSDKApiManager.getInstance().callFusionSDKInit(appActivity, new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson) {
                FusionSDKListener listener = getListener();
                if (listener == null) {
                    return;
                }
                // resCode 0 means success; any other code reaches the game as an init failure with
                // type 1, code 21001 and the server's message.
                if (resCode == 0) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFailed(1, 21001, resMsg);
                }
            }
        });
    }

    /**
     * 渠道登录成功后到聚合服务器登录
     */
    public void afterLoginSDK(ApiLoginAccount loginAccount) {
        Map<String, String> detail = loginAccount.accountDetail;
        // accountDetail must not be null; a missing accountID, accountName or token entry leaves
        // that field null.
        channelUserInfo = new ChannelUserInfo(detail.get("accountID"), detail.get("accountName"), detail.get("token"));
        FusionSDKApiManager.getInstance().callFusionSDKLoginNotify(appActivity, loginAccount, new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson) {
                if (resCode != 0) {
                    afterLoginSDKFailed(resCode, resMsg);
                    return;
                }
                UsLocalSaveHelper saveHelper = UsLocalSaveHelper.getInstance();
                // String.valueOf turns a missing token into the text null. A missing or
                // non-numeric account_id makes Long.parseLong throw NumberFormatException before
                // anything is saved or reported.
                String token = String.valueOf(mapForJson.get("token"));
                long accountID = Long.parseLong(String.valueOf(mapForJson.get("account_id")));
                saveHelper.setFusionToken(token);
                saveHelper.setAccountID(accountID);
                // creative is overwritten only when it is present; otherwise the earlier value or
                // the empty default stays.
                if (mapForJson.get("creative") != null) {
                    saveHelper.setBiCreative(String.valueOf(mapForJson.get("creative")));
                }
                saveHelper.setLogoutState(false);
                if (getListener() != null) {
                    getListener().onLoginSuccess(accountID, token);
                }
            }
        });
    }

    public void afterLoginSDKFailed(int code, String msg) {
        if (getListener() != null) {
            getListener().onLoginFailed(code, msg);
        }
    }

    public void afterLogoutSDK() {
        UsLocalSaveHelper.getInstance().setLogoutState(true);
        if (getListener() != null) {
            getListener().onLogout();
        }
    }

    public void afterPaySDK() {
        if (getListener() != null) {
            getListener().onPaySuccess();
        }
    }

    public void afterPaySDKFailed(int code, String msg) {
        if (getListener() != null) {
            getListener().onPayFailed(code, msg);
        }
    }

    /**
     * 切换账号：默认重新登录
     */
    @Override
    public void switchLogin(Activity activity, String extraJson) {
        login(activity, extraJson);
    }

    /**
     * 角色上报到聚合服务器，并开始Bi心跳
     */
    @Override
    public void submitGameRoleInfo(final Activity activity, GameRoleInfo roleInfo) {
        FusionSDKApiManager.getInstance().callFusionSDKSubmitRoleInfo(activity, roleInfo, new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson) {
                // The server's answer is only logged; the beat starts right after the request is
                // sent, without waiting for it.
                MkLog.d("reportRole code=" + resCode + " msg=" + resMsg);
            }
        });
        startBiBeat(activity);
    }

    /**
     * 每BI_TIME毫秒用当前角色上报一次Bi心跳，BI_TIME来自聚合初始化结果
     */
    private void startBiBeat(final Activity activity) {
        // No beat starts when one is already scheduled, when FsHandler has not been created, or
        // when BI_TIME is zero or negative.
        if (biBeatRunnable != null || FsApplicationHelper.FsHandler == null || FusionSDKApiManager.BI_TIME <= 0) {
            return;
        }
        biBeatRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick reads the role stored in UsLocalSaveHelper, not a role captured when
                // the beat started.
                FusionSDKApiManager.getInstance().callFusionSDKBiBeatTracking(activity, UsLocalSaveHelper.getInstance().getUsGameRoleInfo(), new IFusionRequestCallback() {
                    @Override
                    public void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson) {
                        MkLog.d("Bi心跳 code=" + resCode + " " + resMsg);
                    }
                });
                // Posting this same runnable again keeps the beat repeating, and BI_TIME is read
                // afresh each time. With BI_TIME 30000, a beat goes out 30 s after the first role
                // submission and then every 30 s.
                FsApplicationHelper.FsHandler.postDelayed(this, FusionSDKApiManager.BI_TIME);
            }
        };
        FsApplicationHelper.FsHandler.postDelayed(biBeatRunnable, FusionSDKApiManager.BI_TIME);
    }

    @Override
    public boolean isShowExitDialog() {
        return false;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public String getSdkName() {
        return FusionConfigParamsHelper.getInstance().getSDKName();
    }

    @Override
    public void callExtMethod(Activity activity, String methodName, Object... paramObjects) {
        MkLog.d(getSdkName() + "渠道未实现扩展方法 " + methodName);
    }

    @Override
    public String getExtrasConfig(String key) {
        return null;
    }

    @Override
    public void showFloatView(Activity activity, boolean isShow) {
    }

    @Override
    public boolean isShowUserCenter() {
        return false;
    }

    @Override
    public void showUserCenter(Activity activity, boolean isShow) {
    }

    @Override
    public ChannelUserInfo getChannelUserInfo() {
        return channelUserInfo;
    }

    @Override
    public boolean isShowLogoutButton() {
        return false;
    }

    @Override
    public Context attachBaseContext(Context base) {
        return base;
    }
}
