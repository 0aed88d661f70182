/*
 * Builds and sends the SDK's requests to the fusion server, the fixed report URL, the order's
 * notify URL and the BI endpoint. Each public method wraps an anonymous request callback whose
 * handleDataMap fills the parameter map, usually with a "method" name and the stored fusion token.
 * It then hands that callback to MkNetWorker with a numeric request-type code. The init response
 * fills the static BI fields that callFusionSDKBiBeatTracking reads, so heartbeats are skipped
 * until init has parsed them. Every ApiFusionRequestCallback here overrides onNetworkErrOkCallback
 * to re-run its own method with the same arguments.
 */
package com.welbelix.fusionsdk.net;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.ApiBiTrackingRequestCallback;
import com.welbelix.fusionsdk.inf.ApiFusionRequestCallback;
import com.welbelix.fusionsdk.inf.ApiRequestCallback;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.resource.utils.ResourceString;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.PostParamesUtil;
import com.welbelix.fusionsdk.util.UsStatUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合sdk的Api请求调用类
 */

public class FusionSDKApiManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FusionSDKApiManager instance;

    /**
     * 各个接口步骤统一提示语
     */
    private static String TIP_INIT = "";
    /**
     * Like TIP_INIT, these stay empty strings until getInstance first loads them from resources;
     * callbacks copy the value current when they are built.
     */
    private static String TIP_LOGIN = "";
    private static String TIP_PAY = "";
    private static String TIP_PAY_NOTIFY = "";

    /**
     * Bi跟心跳
     */
    private static String BEAT_IP = "";
    /**
     * GAME_ID, SN_ID and BI_URL stay empty until an init response supplies bi_keys, and the
     * heartbeat refuses to send while any of them is empty.
     */
    private static String GAME_ID = "";
    /**
     * Held in milliseconds: huai_everytime arrives in seconds and is multiplied by 1000, so 30
     * becomes 30000. A value of 0 or below blocks the heartbeat.
     */
    public static int BI_TIME = 0;
    private static String SN_ID = "";
    private static String BI_URL = "";

    /**
     * The four tip strings are reloaded from resources on every call, not only when the instance
     * is first created.
     */
    public static FusionSDKApiManager getInstance() {
        if (instance == null) {
            instance = new FusionSDKApiManager();
        }
        TIP_INIT = ResourceString.getString("fs_api_init_tip");
        TIP_LOGIN = ResourceString.getString("fs_api_login_tip");
        TIP_PAY = ResourceString.getString("fs_api_pay_tip");
        TIP_PAY_NOTIFY = ResourceString.getString("fs_api_pay_notify_tip");
        return instance;
    }

    /**
     * 聚合sdk初始化请求，同时读取Bi跟心跳的参数
     */
    public void callFusionSDKInit(final Activity activity, final IFusionRequestCallback fusionRequestCallback) {

        // TIP_INIT is passed here, so the tip comes from the last getInstance call.
        ApiRequestCallback initRequest = new ApiFusionRequestCallback(activity, TIP_INIT, fusionRequestCallback) {

            @Override
            public void onNetworkErrOkCallback() {
                // Retrying calls this method again, which builds a fresh callback and sends a new
                // request with type 10000.
                callFusionSDKInit(activity, fusionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                // From this method, init adds only the method name to the map.
                dataMap.put("method", "init");

            }

            @Override
            public boolean onRequestCallback(int requestType, boolean isNetworkSucc, String rsp) {
                Log.d("resuult1", rsp);
                try {
                    // The BI fields are parsed before super runs. A missing key throws, and the
                    // catch only logs it. The fields assigned before the failure keep their new
                    // values, and the rest keep their old ones. For example, if bi_keys is absent,
                    // BEAT_IP is updated but GAME_ID, SN_ID, BI_TIME and BI_URL are not.
                    JSONObject rspJson = new JSONObject(rsp);
                    JSONObject dataJson = rspJson.getJSONObject("data");

                    BEAT_IP = dataJson.getString("ipStr");
                    JSONObject biJson = dataJson.getJSONObject("bi_keys");
                    GAME_ID = biJson.getString("huai_gameid");
                    SN_ID = biJson.getString("huai_snid");
                    BI_TIME = biJson.getInt("huai_everytime") * 1000;
                    BI_URL = biJson.getString("huai_biurl");
                    Log.d("resuult2", GAME_ID+SN_ID+BI_URL);
                } catch (Exception ex) {
                    Log.d("resuult2", ex.toString());
                }

                // The parent callback handles the response for the caller whether or not the BI
                // parsing succeeded.
                return super.onRequestCallback(requestType, isNetworkSucc, rsp);
            }
        };
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), initRequest, 10000);
    }


    /**
     * 聚合sdk登录通知请求
     */
    public void callFusionSDKLoginNotify(final Activity activity, final ApiLoginAccount loginAccountInfo, final IFusionRequestCallback fusionRequestCallback) {

        ApiRequestCallback loginRequest = new ApiFusionRequestCallback(activity, TIP_LOGIN, fusionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKLoginNotify(activity, loginAccountInfo, fusionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                dataMap.put("method", "login");
                // login_type and the account details come from the caller's ApiLoginAccount, and
                // the details map is sent as a JSON string under ext.
                dataMap.put("login_type", loginAccountInfo.loginType);
                dataMap.put("ext", MkUtil.getJsonStr4Map(loginAccountInfo.accountDetail));
            }
        };
        // Request type 10001 is also used by both QR-code requests below.
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), loginRequest, 10001);
    }
    /**
     * Reports a QR-code status change for qr_uuid along with the stored fusion token. It reuses
     * the login tip and request type 10001.
     */
    public void callFusionSDKzxingNotify(final Activity activity, final String qr_uuid, final IFusionRequestCallback fusionRequestCallback) {

        ApiRequestCallback qrStatusRequest = new ApiFusionRequestCallback(activity, TIP_LOGIN, fusionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKzxingNotify(activity, qr_uuid, fusionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                dataMap.put("method", "changeQruuidStatus");
                dataMap.put("qr_uuid", qr_uuid);
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
            }
        };
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), qrStatusRequest, 10001);
    }
    /**
     * Sends the qrLogin request to the fixed report URL rather than the URL from
     * getFusionSDKRealUrl.
     */
    public void callFusionSDKzxingLoginNotify(final Activity activity, final String qr_uuid, final IFusionRequestCallback fusionRequestCallback) {

        ApiRequestCallback loginRequest = new ApiFusionRequestCallback(activity, TIP_LOGIN, fusionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKzxingLoginNotify(activity, qr_uuid, fusionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                dataMap.put("method", "qrLogin");
                dataMap.put("qr_uuid", qr_uuid);
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
                // Only the key names are logged, so the token value does not reach the log.
                Log.d("zxing123",dataMap.keySet().toString());
            }
        };
        MkNetWorker.requestData(activity, "https://report.example", loginRequest, 10001);
    }

    /**
     * 聚合sdk下单异步请求
     */
    public void callFusionSDKPay(final Activity activity, final FsPayParams payParams, final GameRoleInfo gameRoleInfo, final IFusionRequestCallback fusionRequestCallback) {

        // The three checks run in order. The first one that fails shows a tip, logs an error and
        // returns without sending, so fusionRequestCallback is never called. The money check
        // rejects a value of 0 and accepts 1, and the tip text treats the unit as fen.
        if (MkUtil.usersFusionTokenIsEmpty()) {
            MkUtil.showTip(activity, "暂未登录不可使用充值功能");
            MkLog.e("fusionsdk 未获取登录数据，请确认是否已经登录");
            return;
        }

        if (gameRoleInfo.getParamsIsEmpty()) {
            MkUtil.showTip(activity, "角色信息为空 请先传递相关角色信息");
            MkLog.e("fusionsdk 角色信息为空 请先传递相关角色信息");
            return;
        }

        if (payParams.getPayMoneyLong() < 1) {
            MkUtil.showTip(activity, "充值金额不能小于1分");
            MkLog.e("fusionsdk 充值金额不能小于1分");
            return;
        }

        ApiRequestCallback payRequest = new ApiFusionRequestCallback(activity, TIP_PAY, fusionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                // A retry goes through the login, role and amount checks again before resending.
                callFusionSDKPay(activity, payParams, gameRoleInfo, fusionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                dataMap.put("method", "createAndroidOrder");
                // The token is read when the map is built, not when callFusionSDKPay was called.
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("cpOrderId", payParams.getCpOrderId());
                // The server ID is sent as a string, while totalFee keeps the long returned by
                // getPayMoneyLong.
                dataMap.put("serverId", String.valueOf(gameRoleInfo.getServerID()));
                dataMap.put("serverName", gameRoleInfo.getServerName());
                dataMap.put("roleId", gameRoleInfo.getRoleID());
                dataMap.put("roleName", gameRoleInfo.getRoleName());
                dataMap.put("productId", payParams.getGoodsId());
                dataMap.put("productName", payParams.getGoodsName());
                dataMap.put("productDes", payParams.getGoodsDesc());
                dataMap.put("customInfo", payParams.getCpExt());
                dataMap.put("totalFee", payParams.getPayMoneyLong());
                dataMap.put("ratio", payParams.getExchangeGoldRate());
                // The locally stored pay extras are serialized to a JSON string under userInfo.
                dataMap.put("userInfo", MkUtil.getJsonStr4Map(UsLocalSaveHelper.getInstance().getUsPayExts()));
                dataMap.put("coinNum", gameRoleInfo.getCoinNum());
            }
        };

        // Request type 10002 is sent to the fusion server URL.
        MkNetWorker.requestData(activity, MkUtil.getFusionSDKRealUrl(), payRequest, 10002);
    }

    /**
     * 聚合sdk异步数据提交
     */
    public void callFusionSDKSubmitRoleInfo(final Activity activity, final GameRoleInfo gameRoleInfo, final IFusionRequestCallback fusionRequestCallback) {

        // This is the only check before role submission. A role with empty parameters is still
        // sent, unlike in callFusionSDKPay.
        if (MkUtil.usersFusionTokenIsEmpty()) {
            MkUtil.showTip(activity, "提交聚合数据失败！未获取登录数据，请确认是否已经登录");
            MkLog.e("提交聚合数据失败！未获取登录数据，请确认是否已经登录");
            return;
        }

        // No tip string is passed here, unlike the init, login and pay requests.
        ApiRequestCallback roleRequest = new ApiFusionRequestCallback(activity, fusionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKSubmitRoleInfo(activity, gameRoleInfo, fusionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                dataMap.put("method", "reportRole");
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("serverId", String.valueOf(gameRoleInfo.getServerID()));
                dataMap.put("serverName", gameRoleInfo.getServerName());
                dataMap.put("roleId", gameRoleInfo.getRoleID());
                dataMap.put("roleName", gameRoleInfo.getRoleName());
                dataMap.put("roleLevel", String.valueOf(gameRoleInfo.getRoleLevel()));
                // The report type is chosen by MkUtil from the role info, not passed in by the
                // caller.
                dataMap.put("type", MkUtil.getFusionSDKRoleRealType(gameRoleInfo));
                dataMap.put("vipLevel", gameRoleInfo.getVipLevel());
                dataMap.put("roleBalance", gameRoleInfo.getCoinNum());
                dataMap.put("guildName", gameRoleInfo.getFamilyName());
                dataMap.put("rolePower", gameRoleInfo.getRolePower());
            }
        };

        // Role reports go to the fixed report URL with request type 10003.
        MkNetWorker.requestData(activity, "https://report.example", roleRequest, 10003);
    }

    /**
     * 聚合sdk Bi异步数据跟踪
     */

    public void callFusionSDKBiBeatTracking(final Activity activity, final GameRoleInfo gameRoleInfo, final IFusionRequestCallback fusionRequestCallback) {

        // Unlike pay and role submission, the heartbeat checks only log and return. They show no
        // tip to the user. An account ID of 0 stops the heartbeat.
        if (UsLocalSaveHelper.getInstance().getAccountID() == 0) {
            MkLog.e("当前聚合用户ID为空 暂时不进行Bi心跳报送");
            return;
        }

        if (gameRoleInfo.getParamsIsEmpty()) {
            MkLog.e("当前角色信息为空 暂时不进行Bi心跳报送");
            return;
        }

        // These values come only from the init response. For example, if huai_everytime was
        // missing, BI_TIME is still 0 and no heartbeat is sent.
        if (TextUtils.isEmpty(SN_ID) || TextUtils.isEmpty(GAME_ID) || TextUtils.isEmpty(BI_URL) || BI_TIME <= 0) {
            MkLog.e("Bi参数为空, snID=" + SN_ID + ", gameID=" + GAME_ID + ",BI_URL=" + BI_URL + ",BI_TIME=" + BI_TIME + ", 暂时不进行Bi心跳报送");
            return;
        }

        // This callback type does not override onNetworkErrOkCallback, so a failed heartbeat is
        // not resent from here.
        ApiBiTrackingRequestCallback beatRequest = new ApiBiTrackingRequestCallback(activity, fusionRequestCallback) {
            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                // Every value in this inner map is a string, and the map is later serialized into
                // the jsonString parameter. The six taxonomy fields from kingdom to value are sent
                // empty.
                HashMap<String, String> jsonHashMap = new HashMap<String, String>();
                jsonHashMap.put("userid", String.valueOf(UsLocalSaveHelper.getInstance().getAccountID()));
                jsonHashMap.put("udid", UsStatUtil.getDeviceID(activity));
                jsonHashMap.put("kingdom", "");
                jsonHashMap.put("phylum", "");
                jsonHashMap.put("classfield", "");
                jsonHashMap.put("family", "");
                jsonHashMap.put("genus", "");
                jsonHashMap.put("value", "");
                jsonHashMap.put("ip", BEAT_IP);
                jsonHashMap.put("creative", UsLocalSaveHelper.getInstance().getBiCreative());
                jsonHashMap.put("date", MkUtil.getCurrentData4Day());
                jsonHashMap.put("time", MkUtil.getCurrentData4seconds());

                HashMap<String, Object> extHashMap = new HashMap<String, Object>();
                extHashMap.put("roleid", gameRoleInfo.getRoleID());

                // The role ID travels inside extra, encoded by PostParamesUtil rather than as its
                // own field.
                jsonHashMap.put("extra", PostParamesUtil.getBiTrackingJsonStrExtStr(extHashMap));

                dataMap.put("snid", SN_ID);
                dataMap.put("gameid", GAME_ID);
                // The role's server ID is sent as clientid.
                dataMap.put("clientid", String.valueOf(gameRoleInfo.getServerID()));
                // ds here and date in the inner map both come from getCurrentData4Day, so they
                // carry the same day.
                dataMap.put("ds", MkUtil.getCurrentData4Day());
                dataMap.put("metric", "Beat");
                dataMap.put("ip", BEAT_IP);
                dataMap.put("jsonString", MkUtil.getJsonStr4Map(jsonHashMap));
                Log.d("心跳datamap", dataMap.toString());
            }
        };
        MkNetWorker.requestData4Get(activity, BI_URL + "/?", beatRequest, 10004);
    }

    /**
     * 聚合sdk Bi异步数据上报
     */
    public void callFusionSDKSendBiData(final Activity activity, final String metric, final String biExtJsonString, final IFusionRequestCallback fusionRequestCallback) {

        // No tip string is passed, so this report uses the two-argument constructor like role
        // submission.
        ApiRequestCallback sendRequest = new ApiFusionRequestCallback(activity, fusionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKSendBiData(activity, metric, biExtJsonString, fusionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                dataMap.put("method", "reportAction");
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("metric", metric);
                // The caller's string is sent unchanged as ext, even when it cannot be parsed.
                dataMap.put("ext", biExtJsonString);

                try {
                    // actionMsg joins code and actionMsg with no separator: code 200 with "ok"
                    // gives "200ok". If parsing fails, the request is still sent without
                    // actionMsg. It keeps actionStatus if that was put before the failure.
                    JSONObject biExtJsonObject = new JSONObject(biExtJsonString);
                    dataMap.put("actionStatus", biExtJsonObject.getString("actionStatus"));
                    dataMap.put("actionMsg",biExtJsonObject.getInt("code")+ biExtJsonObject.getString("actionMsg"));
                } catch (Exception ex) {
                    Log.d("callFusionSDKSendBiData", ex.toString());
                }
            }
        };

        // BI action reports go to the fixed report URL with request type 10005.
        MkNetWorker.requestData(activity, "https://report.example", sendRequest, 10005);
    }


    /**
     * 支付结果通知请求
     */
    public void callFusionSDKPayNotify(final Activity context, final FsOrderInfo orderInfo, final JSONObject jsPayArgs, final IFusionRequestCallback unionRequestCallback) {

        // The notify URL comes from the order info. No method name is added, and ext holds the
        // JSONObject itself rather than a string.
        ApiRequestCallback payRequest = new ApiFusionRequestCallback(context, TIP_PAY_NOTIFY, unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKPayNotify(context, orderInfo, jsPayArgs, unionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("ext", jsPayArgs);
                Log.d("请求123",dataMap.keySet().toString());
            }
        };
        MkLog.i("afterPayNotifyrequestData"+payRequest.toString());
        MkNetWorker.requestData(context, orderInfo.getUsNotifyUrl(), payRequest, 10006);
    }
    /**
     * Same request as callFusionSDKPayNotify, including type 10006 and the notify URL, but built
     * without a tip string.
     */
    public void callFusionSDKPayNotifynotip(final Activity context, final FsOrderInfo orderInfo, final JSONObject jsPayArgs, final IFusionRequestCallback unionRequestCallback) {

        ApiRequestCallback payRequest = new ApiFusionRequestCallback(context, unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKPayNotifynotip(context, orderInfo, jsPayArgs, unionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
                dataMap.put("ext", jsPayArgs);
                Log.d("请求123",dataMap.keySet().toString());
            }
        };
        MkLog.i("afterPayNotifyrequestData"+payRequest.toString());
        MkNetWorker.requestData(context, orderInfo.getUsNotifyUrl(), payRequest, 10006);
    }
    /**
     * 根据聚合用户ID获取渠道用户ID
     */
    public void callFusionSDKGetChannelUID4FsUID(final Activity context, final String fsAccountID, final IFusionRequestCallback unionRequestCallback) {

        // An empty tip string is passed explicitly here, rather than using the two-argument
        // constructor.
        ApiRequestCallback channelUidRequest = new ApiFusionRequestCallback(context, "", unionRequestCallback) {
            @Override
            public void onNetworkErrOkCallback() {
                callFusionSDKGetChannelUID4FsUID(context, fsAccountID, unionRequestCallback);
            }

            @Override
            public void handleDataMap(FsInitParams params, HashMap<String, Object> dataMap) throws JSONException {

                dataMap.put("method", "getChannelUid");
                dataMap.put("token", UsLocalSaveHelper.getInstance().getFusionToken());
                // The fusion account ID is sent exactly as the caller's string under uid.
                dataMap.put("uid", fsAccountID);
            }
        };

        // Request type 10007 is sent to the fusion server URL.
        MkNetWorker.requestData(context, MkUtil.getFusionSDKRealUrl(), channelUidRequest, 10007);
    }

}
