/*
 * Lazily created in-memory singleton shared across the SDK, made up mostly of plain getters and
 * setters. BaseAdapter reads the listener and current role from it. After a fusion login,
 * BaseAdapter writes the token, account id, creative and logout flag here. FusionSDKApplication
 * reads the stored Application, and BaseAdapterHelper reads the Bugly flag. Nothing here is saved
 * beyond the process.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Application;
import android.content.Context;

import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.listener.FusionSDKListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 聚合SDK运行期间保存的数据
 */
public class UsLocalSaveHelper {

    private static UsLocalSaveHelper instance = null;

    private Application fsApplication;
    private FsInitParams usInitParams;
    /**
     * Null until set; while it is null, BaseAdapter drops every result meant for the game.
     */
    private FusionSDKListener usListener;
    private String currentLanguage;
    private FsPayParams usPayParams;
    /**
     * submitGameData之前为空角色
     */
    private GameRoleInfo usGameRoleInfo = new GameRoleInfo();
    /**
     * The getter returns this same map, so callers change it in place; the setter replaces the
     * reference.
     */
    private Map<String, String> usPayExts = new HashMap<>();
    private String fusionToken;
    /**
     * 0 until a fusion login succeeds.
     */
    private long accountID;
    /**
     * Stays empty until a login answer carries creative.
     */
    private String biCreative = "";
    /**
     * False at start, true after afterLogoutSDK, and false again after a fusion login succeeds.
     */
    private boolean logoutState;
    /**
     * Gates BaseAdapterHelper: while it is false, Bugly data is only logged.
     */
    private boolean buglyInitSuccess;

    public static UsLocalSaveHelper getInstance() {
        if (instance == null) {
            instance = new UsLocalSaveHelper();
        }
        return instance;
    }

    public Application getFsApplication() {
        return fsApplication;
    }

    public void setFsApplication(Application fsApplication) {
        this.fsApplication = fsApplication;
    }

    /**
     * Null while no Application is stored.
     */
    public Context getFsApplicationContext() {
        return fsApplication == null ? null : fsApplication.getApplicationContext();
    }

    public FsInitParams getUsInitParams() {
        return usInitParams;
    }

    public void setUsInitParams(FsInitParams usInitParams) {
        this.usInitParams = usInitParams;
    }

    public FusionSDKListener getUsListener() {
        return usListener;
    }

    public void setUsListener(FusionSDKListener usListener) {
        this.usListener = usListener;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setUsPayParams(FsPayParams usPayParams) {
        this.usPayParams = usPayParams;
    }

    public GameRoleInfo getUsGameRoleInfo() {
        return usGameRoleInfo;
    }

    public void setUsGameRoleInfo(GameRoleInfo usGameRoleInfo) {
        this.usGameRoleInfo = usGameRoleInfo;
    }

    public Map<String, String> getUsPayExts() {
        return usPayExts;
    }

    public void setUsPayExts(Map<String, String> usPayExts) {
        this.usPayExts = usPayExts;
    }

    public String getFusionToken() {
        return fusionToken;
    }

    public void setFusionToken(String fusionToken) {
        this.fusionToken = fusionToken;
    }

    public long getAccountID() {
        return accountID;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public String getBiCreative() {
        return biCreative;
    }

    public void setBiCreative(String biCreative) {
        this.biCreative = biCreative;
    }

    public boolean isLogoutState() {
        return logoutState;
    }

    public void setLogoutState(boolean logoutState) {
        this.logoutState = logoutState;
    }

    public boolean isBuglyInitSuccess() {
        return buglyInitSuccess;
    }

    public void setBuglyInitSuccess(boolean buglyInitSuccess) {
        this.buglyInitSuccess = buglyInitSuccess;
    }

    /**
     * False while no init params are stored; otherwise the stored showErrTip.
     */
    public boolean isShowErrTip() {
        return usInitParams != null && usInitParams.isShowErrTip();
    }
}
