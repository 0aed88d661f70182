/*
 * Checks the state the SDK is in after application start-up alone, since no test here calls
 * initSdk. That means the vivo adapter chosen, the application kept as both application and
 * context, the vivo stub initialised with privacy consent, Bugly started and the handler created.
 * It also checks that an upper-case sdk_name still finds the vivo classes under Turkish locale
 * rules, and that crash reports reach Bugly only while it counts as started.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.welbelix.fusionsdk.adapter.SDKvivoAdapter;
import com.welbelix.fusionsdk.adapter.SDKvivoApplication;
import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.FsApplicationHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends FusionTestBase {

    /**
     * initDebug and privacyAgreed are set only by the stub's init and onPrivacyAgreed, so these
     * checks show that both were called.
     */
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
    public void upperCaseSdkNameFindsTheChannelClassesUnderATurkishLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Field config = FusionConfigParamsHelper.class.getDeclaredField("config");
            config.setAccessible(true);
            ((JSONObject) config.get(FusionConfigParamsHelper.getInstance())).put("sdk_name", "VIVO");
            assertTrue(AdapterManager.initAdapter(activity) instanceof SDKvivoAdapter);
            Method proxy = FsApplicationHelper.class.getDeclaredMethod("initSdkProxyApplication");
            proxy.setAccessible(true);
            // initSdkProxyApplication is private and static, so it is reached by reflection and
            // invoked with a null receiver.
            assertTrue(proxy.invoke(null) instanceof SDKvivoApplication);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void crashReportsReachBuglyOnceStarted() {
        FusionSDK.getInstance().reportExceptionUserData(activity, "stage", "boss-3");
        FusionSDK.getInstance().reportExceptionData(activity, "LuaError", "nil value", "at main.lua:3");
        // Bugly was marked started during application start-up, so the user data lands in
        // CrashReport.
        assertEquals("boss-3", CrashReport.getUserData(activity, "stage"));
        // without a started Bugly the reports are only logged
        UsLocalSaveHelper.getInstance().setBuglyInitSuccess(false);
        FusionSDK.getInstance().reportExceptionUserData(activity, "stage2", "boss-4");
        // A fresh key is used so that a null here cannot be hidden by the earlier stage entry.
        assertNull(CrashReport.getUserData(activity, "stage2"));
    }
}
