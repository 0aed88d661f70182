/*
 * Drives FusionSDKApiManager's request methods against the local FusionServer and checks what each
 * callback receives. One shared callback appends every answer to answers as text and to maps as
 * the raw map, so the nth answer sits at index n-1 of both lists, and await blocks until that many
 * answers have arrived. The first test chains a QR notify, a channel-UID lookup, an order creation
 * and the pay notify, feeding each result into the next call. The second test stops the server to
 * bring up the retry dialog.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;

import fusionserver.FusionServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ApiManagerTest extends FusionTestBase {

    /** Each answer as "code msg data". */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let the waitFor polling loop read them while the callback appends.
     */
    private final List<Map<String, Object>> maps = new CopyOnWriteArrayList<>();
    private final IFusionRequestCallback callback = new IFusionRequestCallback() {
        @Override
        public void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson) {
            maps.add(mapForJson);
            answers.add(resCode + " " + resMsg + " " + mapForJson);
        }
    };

    /**
     * await(n) returns answers[n-1], and waitFor fails the test if n answers have not arrived
     * before its deadline.
     */
    private String await(int count) {
        waitFor(() -> answers.size() >= count);
        return answers.get(count - 1);
    }

    @Test
    public void everyCallReachesTheServerAndAnswers() {
        initSdk();
        login("grace");
        FusionSDKApiManager api = FusionSDKApiManager.getInstance();
        api.callFusionSDKzxingNotify(activity, "qr-7", callback);
        assertTrue(await(1), await(1).startsWith("0 二维码已扫描"));
        assertEquals(UsLocalSaveHelper.getInstance().getFusionToken(), lastRequest("changeQruuidStatus").get("token"));

        api.callFusionSDKGetChannelUID4FsUID(activity, String.valueOf(UsLocalSaveHelper.getInstance().getAccountID()), callback);
        await(2);
        assertEquals(FusionSDK.getInstance().getChannelUserInfo().getUserID(), maps.get(1).get("channel_uid"));

        FsPayParams params = new FsPayParams();
        params.setPayMoneyLong(300);
        params.setCpOrderId("cp-n");
        api.callFusionSDKPay(activity, params, GameRoleInfo.getInstance("enterGame", PayTest.ROLE), callback);
        await(3);
        // The order built from the third answer's map is the notify target, and the same map, as
        // JSON, is the notify payload.
        FsOrderInfo order = new FsOrderInfo(maps.get(2));
        api.callFusionSDKPayNotify(activity, order, new JSONObject(maps.get(2)), callback);
        assertTrue(await(4), await(4).startsWith("0 ok"));
        // The order's notify URL must equal the server host plus the path of the last request the
        // server logged, which shows the notify went to that URL.
        assertEquals(order.getUsNotifyUrl(), "https://report.example" + FusionServer.REQUESTS.get(FusionServer.REQUESTS.size() - 1).get("_path"));
        assertTrue(maps.get(3).toString().contains("notified"));
    }

    @Test
    public void networkFailureOffersTheRetryThatSendsAgain() throws Exception {
        // With the server down no answer is delivered, only the network-error dialog appears; once
        // the server is back, the dialog's confirm sends the request again and the first answer
        // arrives with code 1.
        stopServer();
        FusionSDKApiManager.getInstance().callFusionSDKGetChannelUID4FsUID(activity, "10001", callback);
        waitFor(() -> text(ShadowDialog.getLatestDialog(), "content").contains("网络异常"));
        assertTrue(answers.isEmpty());
        startServer();
        click(ShadowDialog.getLatestDialog(), "confirm");
        assertTrue(await(1), await(1).startsWith("1 "));
        assertEquals("10001", lastRequest("getChannelUid").get("uid"));
    }
}
