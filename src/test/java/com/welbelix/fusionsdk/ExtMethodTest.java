/*
 * Exercises FusionSDK's extended entry points under Robolectric: the exit dialog, QR scanning that
 * feeds a QR login, the privacy and register documents shown in a WebView, and the channel
 * adapter's static sign helper. The scan test follows the whole chain. The camera permission
 * request is answered as granted, and a QR image that encodes a known text is written to a
 * temporary PNG. scan runs the capture activity on that image, and its result is forwarded to the
 * game activity. After that, a toast and the logged qrLogin request must both show the decoded
 * text.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welbelix.fusionsdk.adapter.SDKvivoAdapter;
import com.zxing.zxinglibrary.android.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ExtMethodTest extends FusionTestBase {

    @Test
    public void exitConfirmEndsTheGameAndCancelStays() {
        initSdk();
        assertTrue(FusionSDK.getInstance().isShowExitDialog());
        ShadowProcess.clearKilledProcesses();
        FusionSDK.getInstance().exit(activity);
        // Idling runs the pending main-looper work so the exit dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button leaves the game running. Only the positive button finishes the
        // activity and kills the process, which ShadowProcess records because its list was cleared
        // above.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        FusionSDK.getInstance().exit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The scanner opened for the game, given a picture by the player; answers what it returned. */
    private ShadowActivity scan(File picture) {
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, open.requestCode);
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(scanner.isFinishing());
        return shadowOf(scanner);
    }

    @Test
    public void scanQrCodeSendsTheDecodedTextToQrLogin() throws Exception {
        initSdk();
        login("frank");
        FusionSDK.getInstance().callExtMethod(activity, "scanQrCode");
        ShadowActivity.PermissionsRequest camera = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, camera.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Calling the activity's callback directly stands in for the system's permission answer,
        // and GameActivity forwards it to the SDK.
        activity.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        File picture = File.createTempFile("qrcode", ".png");
        BitMatrix matrix = new QRCodeWriter().encode("qr-uuid-42", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Dark modules become black (0) and light ones white, giving a plain RGB image that the
        // scanner decodes back to the encoded text.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(image, "png", picture);
        ShadowActivity scanner = scan(picture);
        assertEquals(CaptureActivity.RESULT_CODE, scanner.getResultCode());
        // Hands the scanner's result to the game activity, whose onActivityResult passes it on to
        // FusionSDK.
        shadowOf(activity).receiveResult(new Intent(activity, CaptureActivity.class), scanner.getResultCode(), scanner.getResultIntent());
        waitFor(() -> "扫码登录成功 qr-uuid-42".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("qr-uuid-42", lastRequest("qrLogin").get("qr_uuid"));
        picture.delete();
    }

    @Test
    public void privacyAndRegisterShowTheConfiguredDocuments() {
        initSdk();
        // Which ext methods are supported is fixed once init has run; share is not one of them.
        assertTrue(FusionSDK.getInstance().isSupportMethod("privacy") && FusionSDK.getInstance().isSupportMethod("register")
                && FusionSDK.getInstance().isSupportMethod("scanQrCode"));
        assertFalse(FusionSDK.getInstance().isSupportMethod("share"));
        for (String name : new String[]{"privacy", "register"}) {
            FusionSDK.getInstance().callExtMethod(activity, name);
            shadowOf(Looper.getMainLooper()).idle();
            // Each document appears as a WebView inside an alert dialog, and the URL it loaded is
            // built from the method name.
            WebView page = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            assertEquals("https://report.example/" + name + ".html", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void signFollowsTheChannelRule() {
        // A LinkedHashMap keeps the unsorted insertion order, so the result proves that sign sorts
        // the keys itself.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "2");
        params.put("sign", "old");
        params.put("a", "1");
        params.put("signType", "MD5");
        params.put("c", null);
        params.put("d", "x&y");
        // MD5 of "a=1b=2d=xyK": sorted, no separators, sign/signType/null left out, key last, '&' removed
        assertEquals("a730de6d2bc9c4ebf2ecd8d7d00d6202", SDKvivoAdapter.sign(params, "K&"));
    }
}
