/*
 * Hooks the SDK into the Application lifecycle. Each override calls super first and then the
 * matching FsApplicationHelper.reflectInvokeFs* method. The static fs* methods do the SDK work
 * through FsApplicationHelper and hand it the Application stored in UsLocalSaveHelper, which is
 * null until setFsApplication has run.
 */
package com.welbelix.fusionsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.welbelix.fusionsdk.helper.FsApplicationHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

/**
 * 游戏的Application继承它，或在自己的生命周期中调用FsApplicationHelper的reflectInvokeFs*方法
 */
public class FusionSDKApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is already attached when the helper receives it.
        FsApplicationHelper.getInstance().reflectInvokeFsAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FsApplicationHelper.getInstance().reflectInvokeFsOnCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FsApplicationHelper.getInstance().reflectInvokeFsOnConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        FsApplicationHelper.getInstance().reflectInvokeFsOnTerminate();
    }

    public static void fsAttachBaseContext(Context base) {
        // Receives the base context directly instead of reading the stored Application.
        FsApplicationHelper.getInstance().attachBaseContext(base);
    }

    public static void fsOnCreate() {
        FsApplicationHelper.getInstance().onCreate(UsLocalSaveHelper.getInstance().getFsApplication());
    }

    public static void fsOnConfigurationChanged(Configuration newConfig) {
        FsApplicationHelper.getInstance().onConfigurationChanged(UsLocalSaveHelper.getInstance().getFsApplication(), newConfig);
    }

    public static void fsOnTerminate() {
        FsApplicationHelper.getInstance().onTerminate(UsLocalSaveHelper.getInstance().getFsApplication());
    }
}
