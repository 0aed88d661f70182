/*
 * Stand-in for the vivo union SDK (the vivo channel's sign-in and billing service), which is not
 * served here. Plain replacement with only the members the SDK calls; not the real SDK.
 * Login shows a dialog taking an account name; billing answers unpaid unless a test's own call
 * sets the next result with setNextPayResult. What the SDK hands in is recorded in public fields.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = -1;
    public static final int PAY_UNKNOWN = -100;
    public static final int PAY_UNPAID = -2;

    public static boolean privacyAgreed;
    public static String initAppId;
    public static boolean initDebug;
    public static VivoRoleInfo lastRoleInfo;
    public static VivoPayInfo lastPayInfo;
    public static final List<String> completedOrders = new ArrayList<>();

    private static int nextPayResult = PAY_UNPAID;
    private static int transCount;
    private static MissOrderEventHandler missOrderHandler;
    private static VivoAccountCallback accountCallback;
    /** paid orders not yet reported complete: {openId, transNo} */
    private static final List<String[]> unreportedOrders = new ArrayList<>();

    /** Only a test's own call sets the result of the next payV2. */
    public static void setNextPayResult(int resultCode) {
        nextPayResult = resultCode;
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void init(Context context, String appId, boolean isDebug, VivoConfigInfo configInfo) {
        initAppId = appId;
        initDebug = isDebug;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /**
     * Any typed name is accepted at once, and the same name always gives the same openId. The vivo
     * SDK instead runs its own account sign-in.
     */
    public static void login(Activity activity) {
        final EditText nameInput = new EditText(activity);
        nameInput.setHint("vivo账号");
        new AlertDialog.Builder(activity)
                .setTitle("vivo账号登录")
                .setView(nameInput)
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameInput.getText().toString().trim();
                        if (name.isEmpty()) {
                            accountCallback.onVivoAccountLoginCancel();
                            return;
                        }
                        String openId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                        String token = UUID.nameUUIDFromBytes((openId + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).toString();
                        accountCallback.onVivoAccountLogin(name, openId, token);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountCallback.onVivoAccountLoginCancel();
                    }
                })
                .show();
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(initAppId == null ? "" : "appId=" + initAppId);
    }

    /**
     * No payment screen is shown and nothing is charged. The result is whatever setNextPayResult
     * set, and it falls back to PAY_UNPAID after each call, whereas the vivo SDK answers only
     * after its own checkout.
     */
    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        int result = nextPayResult;
        nextPayResult = PAY_UNPAID;
        String transNo = "VT" + (++transCount) + "-" + payInfo.cpOrderNumber;
        if (result == PAY_SUCCESS || result == PAY_UNKNOWN) {
            unreportedOrders.add(new String[]{payInfo.openId, transNo});
        }
        callback.onVivoPayResult(result, new OrderResultInfo(transNo));
    }

    /** Hands the paid orders of this account that were not reported complete to the missed-order handler. */
    public static void queryMissOrderResult(String openId) {
        List<OrderResultInfo> missed = new ArrayList<>();
        for (String[] order : unreportedOrders) {
            if (order[0] != null && order[0].equals(openId)) {
                missed.add(new OrderResultInfo(order[1]));
            }
        }
        if (!missed.isEmpty() && missOrderHandler != null) {
            missOrderHandler.process(missed);
        }
    }

    public static void reportOrderComplete(List<String> transNoList, boolean isReissue) {
        completedOrders.addAll(transNoList);
        for (String transNo : transNoList) {
            for (int i = unreportedOrders.size() - 1; i >= 0; i--) {
                if (unreportedOrders.get(i)[1].equals(transNo)) {
                    unreportedOrders.remove(i);
                }
            }
        }
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        lastRoleInfo = roleInfo;
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
