/*
 * Checks login through the channel's dialog. It looks at the request the server receives, the
 * account and token that are saved and reported to the listener, and the pay extras stored from
 * the response. The second test covers cancelling, which reports a login failure, and logout,
 * after which a new login keeps the account ID but brings a new token.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends FusionTestBase {

    @Test
    public void loginReachesTheListenerWithTheServersAccount() {
        initSdk();
        login("alice");
        Map<String, String> sent = lastRequest("login");
        // The account name typed into the channel dialog travels to the server inside the ext
        // JSON.
        assertTrue(sent.get("ext"), sent.get("ext").contains("\"accountName\":\"alice\""));
        assertEquals("vivo", sent.get("login_type"));
        UsLocalSaveHelper saved = UsLocalSaveHelper.getInstance();
        String last = listener.events.get(listener.events.size() - 1);
        // The listener's last event must carry exactly the account ID and token that were saved
        // locally.
        assertEquals("loginSuccess " + saved.getAccountID() + " " + saved.getFusionToken(), last);
        assertTrue(saved.getAccountID() > 0);
        assertEquals("sign", saved.getUsPayExts().get("order_type"));
        // After login the last action reported to the server is the login page metric.
        assertEquals("fs_login_page", lastRequest("reportAction").get("metric"));
        assertEquals("alice", FusionSDK.getInstance().getChannelUserInfo().getUserName());
    }

    @Test
    public void cancelFailsTheLoginAndLogoutLeadsToSwitchLogin() {
        initSdk();
        FusionSDK.getInstance().login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        // Cancelling the channel dialog reports loginFailed with code 32001.
        assertEquals("loginFailed 32001 取消登录", listener.events.get(listener.events.size() - 1));

        login("bob");
        String first = listener.events.get(listener.events.size() - 1);
        FusionSDK.getInstance().logout(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("logout", listener.events.get(listener.events.size() - 1));
        assertTrue(UsLocalSaveHelper.getInstance().isLogoutState());
        // the next login switches account through the channel's login again: same account, new token
        login("bob");
        String second = listener.events.get(listener.events.size() - 1);
        // The second field of each event is the account ID; equal IDs in unequal events mean that
        // only the token changed.
        assertEquals(first.split(" ")[1], second.split(" ")[1]);
        assertFalse(first.equals(second));
        assertFalse(UsLocalSaveHelper.getInstance().isLogoutState());
    }
}
