/*
 * Plays the example game end to end under Robolectric against a local FusionServer and prints what
 * happens. play builds GameActivity, whose onCreate starts the SDK flow, then polls until the
 * activity finishes. Each pass idles the main looper, prints new tips and new server requests, and
 * hands the newest showing dialog to answer. printRequests walks the server's shared request list
 * using the printed index, and printRequest formats one entry.
 */
package com.welbelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import fusionserver.FusionServer;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the example game in the Android host and plays it as a player would. Not a test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // The keystore path and its password come from JVM system properties, and the server
        // listens on port 443; the finally block stops it even when the loop throws.
        FusionServer server = FusionServer.start(System.getProperty("fusion.tls.dir") + "/server.p12",
                System.getProperty("fusion.tls.pass"), 443);
        try {
            // Granted before the activity is built, so permission checks made during setup already
            // see these as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            Set<Dialog> answered = new HashSet<>();
            String toast = null;
            long deadline = System.currentTimeMillis() + 60_000;
            while (!activity.isFinishing()) {
                if (System.currentTimeMillis() > deadline) throw new AssertionError("game did not end in 60 s");
                Thread.sleep(10);
                printRequests();
                shadowOf(Looper.getMainLooper()).idle();
                String t = ShadowToast.getTextOfLatestToast();
                // A toast is printed only when its text differs from the last one printed, so the
                // same tip shown twice in a row appears once.
                if (t != null && !t.equals(toast)) System.out.println("[tip] " + (toast = t));
                printRequests();
                Dialog d = ShadowDialog.getLatestDialog();
                // Skips when there is no dialog, when it is hidden, when it is a progress dialog
                // or when it was answered before; answered.add returns false for a dialog already
                // in the set, so each dialog is answered once.
                if (d == null || !d.isShowing() || d instanceof ProgressDialog || !answered.add(d)) continue;
                answer(d);
            }
            shadowOf(Looper.getMainLooper()).idle();
            printRequests();
            System.out.println("[game] exit");
        } finally {
            server.stop();
        }
    }

    /** The policy dialog: agree; vivo login: type a name and log in; vivo exit: confirm "退出". */
    private static void answer(Dialog d) {
        if (d instanceof AlertDialog) {
            AlertDialog a = (AlertDialog) d;
            View v = shadowOf(a).getView();
            if (v instanceof EditText) ((EditText) v).setText("player1");
            a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            // Any other dialog must hold a view tagged confirm inside its content view, and that
            // view is clicked.
            d.findViewById(android.R.id.content).findViewWithTag("confirm").performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int printed;

    private void printRequests() {
        while (printed < FusionServer.REQUESTS.size()) printRequest(FusionServer.REQUESTS.get(printed++));
    }

    private static void printRequest(Map<String, String> r) {
        // Takes the method field and falls back to the request path. A request with no method and
        // a _path starting with /bi prints that path and its metric. Objects.toString turns a null
        // m into the text null, so startsWith cannot throw.
        String m = r.getOrDefault("method", r.get("_path"));
        String s = "[server] " + m;
        if ("reportRole".equals(m)) s += " roleId=" + r.get("roleId") + " roleName=" + r.get("roleName");
        else if ("createAndroidOrder".equals(m)) s += " cpOrderId=" + r.get("cpOrderId") + " totalFee=" + r.get("totalFee");
        else if ("reportAction".equals(m) || Objects.toString(m).startsWith("/bi")) s += " metric=" + r.get("metric");
        else if ("login".equals(m)) s += " login_type=" + r.get("login_type");
        System.out.println(s);
    }
}
