/*
 * Checks that role submissions and tracked events reach the in-memory FusionServer with the right
 * fields. An enterGame submission must produce a reportRole request of type login, reach the vivo
 * stub's reportRoleInfo and be stored locally, while a levelUp must be reported as levelup and
 * leave vivo's recorded role alone. Heartbeats are the recorded requests whose path starts with
 * /bi, and the main looper is moved forward one BI_TIME period at a time to see each one arrive.
 * trackEvent is checked with a JSON argument and with text that isn't JSON.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;

import fusionserver.FusionServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RoleAndEventTest extends FusionTestBase {

    /**
     * Matches by path prefix, so both /bi and /bi/... requests count as heartbeats, read from the
     * server's static REQUESTS list.
     */
    private static List<Map<String, String>> beats() {
        List<Map<String, String>> found = new java.util.ArrayList<>();
        for (Map<String, String> r : FusionServer.REQUESTS) if (r.get("_path").startsWith("/bi")) found.add(r);
        return found;
    }

    @Test
    public void submitGameDataReportsTheRoleAndStartsTheHeartbeat() {
        initSdk();
        login("erin");
        FusionSDK.getInstance().submitGameData(activity, "enterGame",
                "{\"roleID\":\"r1\",\"roleName\":\"Mage\",\"roleLevel\":7,\"serverID\":2,\"serverName\":\"S2\",\"vipLevel\":\"3\",\"familyName\":\"Owls\",\"rolePower\":\"900\"}");
        waitFor(() -> lastRequest("reportRole") != null);
        Map<String, String> role = lastRequest("reportRole");
        // The request uses the SDK's parameter names, so the JSON's familyName comes back as
        // guildName and serverID as serverId, and enterGame maps to type login.
        assertEquals("r1 Mage 7 2 S2 3 Owls 900 login", role.get("roleId") + " " + role.get("roleName") + " " + role.get("roleLevel") + " "
                + role.get("serverId") + " " + role.get("serverName") + " " + role.get("vipLevel") + " " + role.get("guildName") + " "
                + role.get("rolePower") + " " + role.get("type"));
        // VivoRoleInfo's constructor order is id, level, name, server id, server name, so the
        // level is second here.
        assertEquals("r1 7 Mage 2 S2", VivoUnionSDK.lastRoleInfo.roleId + " " + VivoUnionSDK.lastRoleInfo.roleLevel + " "
                + VivoUnionSDK.lastRoleInfo.roleName + " " + VivoUnionSDK.lastRoleInfo.serverId + " " + VivoUnionSDK.lastRoleInfo.serverName);
        assertEquals("r1", UsLocalSaveHelper.getInstance().getUsGameRoleInfo().getRoleID());

        // a level-up is reported with its own type and is not handed to vivo
        FusionSDK.getInstance().submitGameData(activity, "levelUp", "{\"roleID\":\"r1\",\"roleName\":\"Mage\",\"roleLevel\":8,\"serverID\":2,\"serverName\":\"S2\"}");
        waitFor(() -> "levelup".equals(lastRequest("reportRole").get("type")));
        // The level is still 7 from enterGame, which shows the levelUp submission never called
        // reportRoleInfo.
        assertEquals("7", VivoUnionSDK.lastRoleInfo.roleLevel);

        // No heartbeat may go out before the looper is advanced, so the first one waits a full
        // BI_TIME period.
        assertTrue(beats().isEmpty());
        for (int beat = 1; beat <= 2; beat++) {
            // Each pass advances the paused main looper by one heartbeat period, and the count
            // must then be exactly 1 after the first pass and 2 after the second, which shows the
            // heartbeat repeats.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FusionSDKApiManager.BI_TIME));
            // The lambda cannot capture the changing loop variable, so it is copied into an
            // effectively final local.
            int expected = beat;
            waitFor(() -> beats().size() == expected);
        }
        // The second beat is checked, so role data must still be present in a later heartbeat, not
        // only in the first.
        Map<String, String> beat = beats().get(1);
        assertEquals("Beat", beat.get("metric"));
        assertEquals(FusionServer.SN_ID, beat.get("snid"));
        // The payload is the failure message, and its userid must equal the account id saved
        // locally at login.
        assertTrue(beat.get("jsonString"), beat.get("jsonString").contains("\"userid\":\"" + UsLocalSaveHelper.getInstance().getAccountID() + "\""));
        assertTrue(beat.get("jsonString").contains("roleid") && beat.get("jsonString").contains("r1"));
    }

    @Test
    public void trackEventReportsTheActionWithItsOptionalFields() {
        initSdk();
        FusionSDK.getInstance().trackEvent(activity, "finish_tutorial", "{\"actionStatus\":\"1\",\"code\":0,\"actionMsg\":\"ok\"}");
        waitFor(() -> "finish_tutorial".equals(lastRequest("reportAction").get("metric")));
        Map<String, String> action = lastRequest("reportAction");
        assertEquals("1", action.get("actionStatus"));
        // The code and the message are joined: code 0 plus "ok" gives "0ok".
        assertEquals("0ok", action.get("actionMsg"));
        assertEquals("{\"actionStatus\":\"1\",\"code\":0,\"actionMsg\":\"ok\"}", action.get("ext"));

        FusionSDK.getInstance().trackEvent(activity, "open_shop", "not json");
        waitFor(() -> "open_shop".equals(lastRequest("reportAction").get("metric")));
        // Text that isn't JSON yields no optional fields, yet the request is still sent with its
        // metric and the raw text as ext.
        assertFalse(lastRequest("reportAction").containsKey("actionStatus"));
        assertEquals("not json", lastRequest("reportAction").get("ext"));
    }
}
