package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.welbelix.fusionsdk.adapter.SDKvivoAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends FusionTestBase {

    @Test
    public void applicationStartsTheSdkAndInitReachesSuccess() {
        assertTrue(FusionSDK.getInstance()._adapter instanceof SDKvivoAdapter);
        assertSame(RuntimeEnvironment.getApplication(), FusionSDK.getInstance().getApplication());
        assertEquals("105123456", VivoUnionSDK.initAppId);
        assertTrue(VivoUnionSDK.privacyAgreed);
        initSdk();
        assertNotNull(lastRequest("init"));
        assertNotNull(lastRequest("reportAction"));
    }
}
