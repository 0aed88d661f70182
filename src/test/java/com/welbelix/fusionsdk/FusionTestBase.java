/*
 * Base for the SDK's Robolectric tests: it sets up a game application and activity wired to
 * FusionSDK, keeps one FusionServer running across tests, and supplies helpers that drive dialogs
 * and wait for asynchronous results. Each test starts with a fresh activity and an empty request
 * log. Afterwards the SDK singletons are reset by reflection, so no state carries into the next
 * test. waitFor is the common pump: it polls a condition and idles the main looper between checks
 * until a deadline. initSdk and login build on it to bring a test to an initialised and then
 * logged-in state.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.listener.FusionSDKListener;

import fusionserver.FusionServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A game as the SDK meets it: its Application extends FusionSDKApplication, its Activity forwards
 * activity and permission results; the fusion server stand-in answers on report.example.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FusionTestBase.GameApp.class)
public abstract class FusionTestBase {

    public static class GameApp extends FusionSDKApplication {
    }

    /**
     * Forwarding both callbacks is what lets permission answers and activity results, such as the
     * scanner's or the settings page's, reach the SDK.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            FusionSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            FusionSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /** Every listener callback as text, e.g. "initFailed 1 21001 msg". */
    public static class RecordingListener implements FusionSDKListener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        public void onInitSuccess() { events.add("initSuccess"); }
        public void onInitFailed(int type, int code, String msg) { events.add("initFailed " + type + " " + code + " " + msg); }
        public void onLoginSuccess(long accountID, String token) { events.add("loginSuccess " + accountID + " " + token); }
        public void onLoginFailed(int code, String msg) { events.add("loginFailed " + code + " " + msg); }
        public void onLogout() { events.add("logout"); }
        public void onPaySuccess() { events.add("paySuccess"); }
        public void onPayFailed(int code, String msg) { events.add("payFailed " + code + " " + msg); }

        /**
         * Prefix match, so has("initFailed 1 21001") is true whatever message follows the code.
         */
        public boolean has(String prefix) {
            for (String e : events) if (e.startsWith(prefix)) return true;
            return false;
        }
    }

    /**
     * Static, so one server outlives single tests; null means stopped, and startServer starts a
     * server only in that case.
     */
    private static FusionServer server;

    protected Activity activity;
    protected RecordingListener listener = new RecordingListener();

    protected static void startServer() throws Exception {
        if (server == null) {
            // The keystore path and its password are read from system properties; the server
            // listens on port 443.
            server = FusionServer.start(System.getProperty("fusion.tls.dir") + "/server.p12", System.getProperty("fusion.tls.pass"), 443);
        }
    }

    protected static void stopServer() {
        // A test that stops the server gets a running one again from startServer, called either by
        // the test itself or by startGame before the next test.
        server.stop();
        server = null;
    }

    @Before
    public void startGame() throws Exception {
        startServer();
        // Emptying the log makes lastRequest and FusionServer.requests see only the current test's
        // traffic.
        FusionServer.REQUESTS.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** The SDK's singletons live as long as the game's process: a new test is a new process. */
    @After
    public void endProcess() throws Exception {
        // Each listed class must declare a static field named instance, or getDeclaredField throws
        // and the teardown fails; setting the field to null drops the singleton held there.
        for (Class<?> c : new Class<?>[]{FusionSDK.class, com.welbelix.fusionsdk.helper.UsLocalSaveHelper.class,
                com.welbelix.fusionsdk.helper.MkPermissionHelper.class, com.welbelix.permission.MkPermissionHandler.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds and the condition is checked about every 10 ms; a condition
        // that never holds ends in the "timed out" assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling runs queued main-thread work, such as callbacks and dialog display, which
            // would otherwise stay queued while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void click(Dialog dialog, String tag) {
        // Views are found by tag under the dialog's content root; if no view has the tag,
        // findViewWithTag gives null and performClick throws a NullPointerException.
        dialog.findViewById(android.R.id.content).findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Dialog dialog, String tag) {
        // A null dialog or a view that is not a TextView gives an empty string, so a waitFor
        // condition on the text does not throw before the dialog appears.
        View view = dialog == null ? null : dialog.findViewById(android.R.id.content).findViewWithTag(tag);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** init with the runtime permissions already granted, the policy agreed, through to success. */
    protected void initSdk() {
        // Granting the phone and storage permissions first means init has none of these to ask for
        // at run time; the confirm click then accepts the policy dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FusionSDK.getInstance().init(activity, new FsInitParams(), listener);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), "confirm");
        waitFor(() -> listener.has("initSuccess"));
    }

    /** login through the vivo stand-in's dialog with this account name, through to the listener. */
    protected void login(String accountName) {
        int before = listener.events.size();
        FusionSDK.getInstance().login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(accountName);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The wait ends on the first new event that starts with login, so either loginSuccess or
        // loginFailed ends it.
        waitFor(() -> listener.events.size() > before && listener.events.get(listener.events.size() - 1).startsWith("login"));
    }

    protected static Map<String, String> lastRequest(String method) {
        // Null when the method was never requested; otherwise the parameters of its most recent
        // request.
        List<Map<String, String>> found = FusionServer.requests(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
