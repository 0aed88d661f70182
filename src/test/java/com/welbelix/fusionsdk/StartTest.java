package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.welbelix.fusionsdk.adapter.SDKvivoAdapter;
import com.welbelix.fusionsdk.helper.FsApplicationHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends FusionTestBase {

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
