/*
 * Tests FusionSDK.pay through the channel SDK. It covers order creation on the server, the pay
 * info handed to the channel, how each channel result reaches the listener, and the checks that
 * stop a payment before any request. readyToPay brings a test to a logged-in state with a role
 * submitted. pay starts a payment and returns the first new listener event. The channel's next pay
 * result is set before a payment, and the orders it marks complete are read back afterwards.
 */
package com.welbelix.fusionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends FusionTestBase {

    /**
     * Role JSON as the game passes it to submitGameData; its roleID and serverID show up in the
     * order request.
     */
    static final String ROLE = "{\"roleID\":\"r9\",\"roleName\":\"Knight\",\"roleLevel\":12,\"serverID\":3,\"serverName\":\"S3\",\"coinNum\":\"50\"}";

    /**
     * The cp order id also builds cpExt, so the orders in one test can be told apart.
     */
    private static FsPayParams params(long fen, String cpOrderId) {
        FsPayParams p = new FsPayParams();
        p.setPayMoneyLong(fen);
        p.setCpOrderId(cpOrderId);
        p.setGoodsId("g60");
        p.setGoodsName("60钻石");
        p.setGoodsDesc("");
        p.setCpExt("ext-" + cpOrderId);
        p.setExchangeGoldRate(10);
        return p;
    }

    private void readyToPay() {
        initSdk();
        login("carol");
        FusionSDK.getInstance().submitGameData(activity, "enterGame", ROLE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pay(long fen, String cpOrderId) {
        int before = listener.events.size();
        FusionSDK.getInstance().pay(activity, params(fen, cpOrderId));
        // Any new event ends the wait, so a success and a failure both return here.
        waitFor(() -> listener.events.size() > before);
        return listener.events.get(listener.events.size() - 1);
    }

    @Test
    public void paidOrderSucceedsAndIsReportedComplete() {
        readyToPay();
        VivoUnionSDK.setNextPayResult(VivoUnionSDK.PAY_SUCCESS);
        assertEquals("paySuccess", pay(600, "cp-1"));
        Map<String, String> order = lastRequest("createAndroidOrder");
        assertEquals("600", order.get("totalFee"));
        assertEquals("r9", order.get("roleId"));
        assertEquals("3", order.get("serverId"));
        // userInfo carries the pay extras that were saved at login.
        assertEquals("{\"order_type\":\"sign\"}", order.get("userInfo"));
        assertEquals("600", VivoUnionSDK.lastPayInfo.orderAmount);
        assertEquals("60钻石", VivoUnionSDK.lastPayInfo.productDesc);
        assertEquals("cp-1", VivoUnionSDK.lastPayInfo.extInfo);
        // The signature the channel receives is 32 characters long.
        assertEquals(32, VivoUnionSDK.lastPayInfo.vivoSignature.length());
        String transNo = VivoUnionSDK.completedOrders.get(VivoUnionSDK.completedOrders.size() - 1);
        // The completed order's transaction number ends with this payment's cp order number, which
        // ties the completion to this payment.
        assertTrue(transNo.endsWith(VivoUnionSDK.lastPayInfo.cpOrderNumber));
    }

    @Test
    public void channelResultsAndOrderChecks() throws Exception {
        // no request before login, before a role, or under 1 fen
        FusionSDK.getInstance().pay(activity, params(600, "cp-x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂未登录不可使用充值功能", ShadowToast.getTextOfLatestToast());
        initSdk();
        login("dave");
        FusionSDK.getInstance().pay(activity, params(600, "cp-x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("角色信息为空 请先传递相关角色信息", ShadowToast.getTextOfLatestToast());
        FusionSDK.getInstance().submitGameData(activity, "enterGame", ROLE);
        FusionSDK.getInstance().pay(activity, params(0, "cp-x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("充值金额不能小于1分", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("createAndroidOrder"));

        // With no result set beforehand, the channel reports a plain failure; a cancel gets its
        // own message with the same code 34002.
        assertEquals("payFailed 34002 支付失败", pay(600, "cp-unpaid"));
        VivoUnionSDK.setNextPayResult(VivoUnionSDK.PAY_CANCEL);
        assertEquals("payFailed 34002 取消支付", pay(600, "cp-cancel"));
        // unknown state: the game hears of it, and the missed-order query hands the paid order to checkOrder
        int completed = VivoUnionSDK.completedOrders.size();
        VivoUnionSDK.setNextPayResult(VivoUnionSDK.PAY_UNKNOWN);
        assertEquals("payFailed 34002 未知状态，请查询订单", pay(600, "cp-unknown"));
        // Completion of an unknown-state order arrives later, so the test waits for the completed
        // list to grow.
        waitFor(() -> VivoUnionSDK.completedOrders.size() > completed);
        assertTrue(VivoUnionSDK.completedOrders.get(completed).endsWith(VivoUnionSDK.lastPayInfo.cpOrderNumber));

        Map<String, Object> badOrder = new HashMap<>();
        badOrder.put("order_id", "FS0");
        badOrder.put("amount", 600);
        badOrder.put("notify_url", "https://report.example/notify/FS0");
        badOrder.put("ext", "not json");
        // Calling the adapter directly skips FusionSDK.pay's checks; an ext that is not JSON must
        // still end in payFailed 34002.
        FusionSDK.getInstance()._adapter.pay(activity, new com.welbelix.fusionsdk.entity.FsOrderInfo(badOrder),
                GameRoleInfo.getInstance("enterGame", ROLE), new JSONObject(badOrder));
        assertTrue(listener.events.get(listener.events.size() - 1).startsWith("payFailed 34002"));
    }
}
