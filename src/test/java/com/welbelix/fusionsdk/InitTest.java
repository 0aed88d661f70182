/*
 * Covers FusionSDK.init from start to end: the policy dialog and its document links, the run-time
 * request of the config's custom permissions and what follows when the player refuses, a game
 * package without its config asset, and a server that cannot be reached. The permission tests
 * share refuseCustomPermissions, which takes init to the point where both requested permissions
 * are denied and returns the tip dialog that follows. Each test then answers that tip in a
 * different way. Results are read from the recording listener's events, the server's request log,
 * and Robolectric shadows of toasts, started activities and killed processes.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.trackingio.sdk.TrackingIO;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;

import fusionserver.FusionServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class InitTest extends FusionTestBase {

    /** A game package shipped without assets/mk_fusionsdk_config. */
    public static class NoConfigActivity extends GameActivity {
        @Override
        public AssetManager getAssets() {
            // The system resources' assets do not hold the game's config asset, so init looks for
            // it and does not find it.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void initRunsThroughToTheListenersSuccess() {
        initSdk();
        // The tracking library's app key and channel id are taken from the SDK config during init.
        assertEquals("trackingio-demo-key", TrackingIO.appKey);
        assertEquals("vivo", TrackingIO.channelId);
        assertNotNull(lastRequest("init"));
        // A first open sends two reportAction requests; the repeat open below sends only one.
        assertEquals(2, FusionServer.requests("reportAction").size());
        // The reporting interval the server supplies in seconds is kept in milliseconds.
        assertEquals(FusionServer.BI_INTERVAL_SECONDS * 1000, FusionSDKApiManager.BI_TIME);
        assertEquals("[initSuccess]", listener.events.toString());

        // the second open sends only the every-open event
        FusionServer.REQUESTS.clear();
        FusionSDK.getInstance().init(activity, new FsInitParams(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "confirm");
        // A second listener event ends the wait; the checks that follow show that the repeat open
        // reported only open_app.
        waitFor(() -> listener.events.size() == 2);
        assertEquals("open_app", lastRequest("reportAction").get("metric"));
        assertEquals(1, FusionServer.requests("reportAction").size());
    }

    @Test
    public void missingConfigFailsInitWithATip() {
        activity = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        FusionSDK.getInstance().init(activity, new FsInitParams(), listener);
        // The failure comes at once, with no idling: the toast names the missing asset, and the
        // listener gets type 1 and code 21001.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("mk_fusionsdk_config"));
        assertTrue(listener.events.get(0).startsWith("initFailed 1 21001 找不到SDK配置"));
    }

    @Test
    public void policyLinksOpenTheConfiguredDocuments() {
        FusionSDK.getInstance().init(activity, new FsInitParams(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(android.R.id.content).findViewWithTag("content");
        // The policy text holds exactly two clickable spans, register first and privacy second,
        // and each one starts an activity whose data is the document URL.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        ShadowActivity game = shadowOf(activity);
        links[0].onClick(content);
        assertEquals("https://report.example/register.html", game.getNextStartedActivity().getDataString());
        links[1].onClick(content);
        assertEquals("https://report.example/privacy.html", game.getNextStartedActivity().getDataString());
    }

    /** init up to the runtime request of the config's custom permissions, which the player refuses. */
    private Dialog refuseCustomPermissions() {
        FusionSDK.getInstance().init(activity, new FsInitParams(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "confirm");
        // The config asks for two custom permissions at run time, and both are answered as denied.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        String text = text(tip, "content");
        // only the permission whose state is true is asked for again
        assertTrue(text, text.contains("电话") && !text.contains("存储"));
        return tip;
    }

    @Test
    public void permissionRefusalRules() {
        // while the system still asks: confirm requests the required permission again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Dialog tip = refuseCustomPermissions();
        // Because the system would still show the request, the tip explains why the permission is
        // needed, and confirm asks for it again.
        assertTrue(text(tip, "content").contains("保障账号安全"));
        click(tip, "confirm");
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // Only the phone permission is requested again, and granting it lets init reach success.
        assertEquals("[android.permission.READ_PHONE_STATE]", java.util.Arrays.toString(again.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> listener.has("initSuccess"));
    }

    @Test
    public void settingsPageReturnIsCheckedAgain() {
        // once the system no longer asks, confirm opens the app's settings page
        click(refuseCustomPermissions(), "confirm");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // back without the permission: asked again; back with it: init goes on
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "confirm");
        settings = shadowOf(activity).getNextStartedActivityForResult();
        // No listener event yet: coming back without the permission neither succeeds nor fails
        // init, it only shows the tip again.
        assertTrue(listener.events.isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        waitFor(() -> listener.has("initSuccess"));
    }

    @Test
    public void cancellingThePermissionTipExitsTheGame() {
        // Clearing earlier kills makes wasKilled reflect only this test.
        ShadowProcess.clearKilledProcesses();
        // Cancelling the tip finishes the activity and kills the process without reporting
        // anything to the listener.
        click(refuseCustomPermissions(), "cancel");
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(listener.events.isEmpty());
    }

    @Test
    public void initFailsWhenTheServerIsNotReachedAndTheRetryIsDeclined() throws Exception {
        // With the server stopped, init's request fails and a network-error tip offers a retry;
        // declining it reports initFailed with type 1 and code 21001, and never success.
        stopServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FusionSDK.getInstance().init(activity, new FsInitParams(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "confirm");
        waitFor(() -> text(ShadowDialog.getLatestDialog(), "content").contains("网络异常"));
        click(ShadowDialog.getLatestDialog(), "cancel");
        assertTrue(listener.events.toString(), listener.has("initFailed 1 21001"));
        assertFalse(listener.has("initSuccess"));
    }
}
