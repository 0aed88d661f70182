package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.welbelix.fusionsdk.adapter.SDKvivoAdapter;
import com.welbelix.fusionsdk.helper.FsApplicationHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class StartTest extends FusionTestBase {

    /** A game Application that starts the SDK from its own lifecycle instead of extending it. */
    public static class OwnGameApp extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            FsApplicationHelper.getInstance().reflectInvokeFsAttachBaseContext(this, base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            FsApplicationHelper.getInstance().reflectInvokeFsOnCreate();
        }
    }

    private static void assertStarted() {
        assertTrue(FusionSDK.getInstance()._adapter instanceof SDKvivoAdapter);
        assertSame(RuntimeEnvironment.getApplication(), FusionSDK.getInstance().getApplication());
        assertSame(RuntimeEnvironment.getApplication(), FusionSDK.getInstance().getApplicationContext());
        assertEquals("105123456", VivoUnionSDK.initAppId);
        assertTrue(VivoUnionSDK.initDebug);
        assertTrue(VivoUnionSDK.privacyAgreed);
        assertTrue(UsLocalSaveHelper.getInstance().isBuglyInitSuccess());
        assertNotNull(FsApplicationHelper.FsHandler);
    }

    @Test
    public void applicationExtendingFusionSDKApplicationStartsTheSdk() {
        assertStarted();
    }

    @Test
    @Config(application = OwnGameApp.class)
    public void applicationCallingTheHelperStartsTheSdk() {
        assertStarted();
    }

    @Test
    public void crashReportsReachBuglyOnceStarted() {
        FusionSDK.getInstance().reportExceptionUserData(activity, "stage", "boss-3");
        FusionSDK.getInstance().reportExceptionData(activity, "LuaError", "nil value", "at main.lua:3");
        assertEquals("boss-3", CrashReport.getUserData(activity, "stage"));
        // without a started Bugly the reports are only logged
        UsLocalSaveHelper.getInstance().setBuglyInitSuccess(false);
        FusionSDK.getInstance().reportExceptionUserData(activity, "stage2", "boss-4");
        assertNull(CrashReport.getUserData(activity, "stage2"));
    }
}
