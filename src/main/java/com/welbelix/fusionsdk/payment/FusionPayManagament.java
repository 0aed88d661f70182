/*
 * Places an order on the aggregate server. When the reply callback fires, it hands the order data
 * and the game role info to the current channel adapter's pay. A failed order goes to the game's
 * onPayFailed with the server's code and message instead.
 */
package com.welbelix.fusionsdk.payment;

import android.app.Activity;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.util.MkLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 聚合支付：先到聚合服务器下单，再交给渠道支付
 */
public class FusionPayManagament {

    public static void fusionSDKPay(final Activity activity, final String sdkName, FsPayParams payParams, final GameRoleInfo gameRoleInfo) {
        FusionSDKApiManager.getInstance().callFusionSDKPay(activity, payParams, gameRoleInfo, new IFusionRequestCallback() {
            @Override
            public void onFusionSDKRequestCallback(int resCode, String resMsg, Map<String, Object> mapForJson) {
                // Read when the reply arrives, not when pay is requested.
                IAdapter adapter = FusionSDK.getInstance()._adapter;
                // A code-0 reply with no adapter set still reports onPayFailed, with code 0.
                if (resCode != 0 || adapter == null) {
                    MkLog.e(sdkName + " 聚合下单失败 code=" + resCode + " msg=" + resMsg);
                    if (UsLocalSaveHelper.getInstance().getUsListener() != null) {
                        UsLocalSaveHelper.getInstance().getUsListener().onPayFailed(resCode, resMsg);
                    }
                    return;
                }
                // The same data map feeds both the FsOrderInfo and the JSON object.
                adapter.pay(activity, new FsOrderInfo(mapForJson), gameRoleInfo, new JSONObject(mapForJson));
            }
        });
    }
}
