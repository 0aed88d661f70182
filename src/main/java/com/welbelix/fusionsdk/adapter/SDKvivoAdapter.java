/*
 * Connects the fusion SDK's BaseAdapter lifecycle to the vivo union SDK: init, login, logout,
 * payment, role reporting, exit and the privacy-policy text. initSDK stores the activity and
 * config ids, then doInit registers the vivo account callback. A later login() opens the vivo
 * login, and on success the callback fetches channel info before it reports afterLoginSDK. The
 * openId captured at login is shared state: pay and both missed-order queries read it, so a login
 * must complete before paying. Every payment reports through the single mVivoPayCallback field.
 */
package com.welbelix.fusionsdk.adapter;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import com.welbelix.fusionsdk.adapter.utils.SdkUtils;
import com.welbelix.fusionsdk.adapter.utils.VivoHelper;
import com.welbelix.fusionsdk.baseadapter.BaseAdapter;
import com.welbelix.fusionsdk.entity.ApiLoginAccount;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkMD5;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.permission.MkPermissionHandler;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class SDKvivoAdapter extends BaseAdapter {
    private String app_id;
    private String cp_id;
    private String transNo = "";
    private String productPrice = "";
    private String vivoSignature = "";
    private String vivoCallbackInfo = "";
    /**
     * Holds null until onVivoAccountLogin runs, and is then passed to VivoHelper.createPayInfo and
     * queryMissOrderResult.
     */
    private String openId;
    /**
     * Static, so the account callback can reach the activity given to the latest initSDK call
     * without capturing doInit's parameter.
     */
    private static Activity mActivity;

    @Override
    public boolean isHandlePermission(Activity activity) {
        return true;
    }

    @Override
    public boolean isNeedShowPolicy(Activity activity) {
        return true;
    }

    @Override
    public SpannableString setPolicyContent() {
        String policyText="欢迎使用我们的游戏，我们将依据《用户协议》《隐私政策》来帮您了解我们在收集、使用、存储和共享您个人信息的情况以及您享有的有关权利。请您点击下方链接查看并仔细阅读以了解相关信息。\n\n点击同意或注册、使用我们的游戏均视为您已仔细阅读并同意《用户协议》、《隐私政策》";
        SpannableString ss = new SpannableString(policyText);
        // The span offsets are fixed character indexes into policyText, so any edit to the text must
        // recompute all of them. The bold black range overlaps the first clickable range.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 90, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗
        ss.setSpan(new ForegroundColorSpan(Color.BLACK), 90, 120, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//改变颜色
        // Link targets come from the config params "register" and "privacy", and each link opens
        // in the browser through setSpanString.
        setSpanString(getAppActivity(), ss, FusionConfigParamsHelper.getInstance().getSDKParam("register"), 117, 123);
        setSpanString(getAppActivity(), ss, FusionConfigParamsHelper.getInstance().getSDKParam("privacy"), 124, 130);
        return ss;
    }

    /**
     * The ClickableSpan captures activity and content when the text is built, so a click opens
     * whatever URL the config held at that moment.
     */
    private static void setSpanString(Activity activity,SpannableString spannableString, String content, int start, int end) {
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                MkUtil.turnToBrowserUrl(activity, content);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 步骤一：初始化SDK
     */
    @Override
    public void initSDK(Activity activity) {
        mActivity = activity;
        app_id = getSdkParam("app_id");
        cp_id = getSdkParam("cp_id");
        // Privacy consent is signalled to vivo before any callback is registered or login can be
        // requested.
        VivoUnionSDK.onPrivacyAgreed(activity);
        doInit(activity);
    }

    private void doInit(Activity activity) {
        // Init success reaches the framework before the account callback exists, so a login
        // started right away could complete before the callback is in place.
        afterInitSDK();
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String name, String openid, String authtoken) {
                Log.d("vivo123","login");
                openId=openid;
                // Uses the static mActivity rather than the activity passed to doInit; both are
                // the same only while initSDK is the sole caller.
                getVIVOChannelInfo(mActivity,name,openid,authtoken);
            }

            @Override
            public void onVivoAccountLogout(int code) {
                afterLogoutSDK();
            }
            @Override
            public void onVivoAccountLoginCancel() {
                // A cancelled vivo login maps to the framework failure code 32001.
                afterLoginSDKFailed(32001, "取消登录");
            }
        });
    }

    /**
     * 获取渠道信息
     */
    private void getVIVOChannelInfo(Activity activity,String name, String openid, String authtoken) {
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String result) {
                MkLog.d("getVIVOChannelInfo " + result);

                Map<String, String> kv = new HashMap<>();//登录用户信息参数集合
                kv.put("accountName", name);
                kv.put("accountID", openid);
                kv.put("token", authtoken);
                kv.put("channelVersion", "4604");
                // A null or empty channel result is stored as "" so the login map never holds null
                // for this key.
                kv.put("channelInfo", !TextUtils.isEmpty(result) ? result : "");
                Map<String, String> payMap = new HashMap<>();
                payMap.put("order_type","sign");
                // Pay extras with order_type=sign are saved before the login is reported, so any
                // order created after login carries them.
                UsLocalSaveHelper.getInstance().setUsPayExts(payMap);
                // Results of this query arrive through the MissOrderEventHandler registered in
                // SDKvivoApplication, not here.
                VivoUnionSDK.queryMissOrderResult(openId);

                afterLoginSDK(new ApiLoginAccount(kv));
            }
        });
    }

    /**
     * 步骤二：登录SDK
     */
    @Override
    public void login(Activity activity, String extraJson) {
        VivoUnionSDK.login(activity);
    }

    /**
     * 步骤三：登出SDK
     */
    @Override
    public void logout(Activity activity) {
        // Only the framework is notified; no vivo logout call is made.
        afterLogoutSDK();
    }

    /**
     * 步骤四：支付SDK
     */
    @Override
    public void pay(final Activity activity, final FsOrderInfo orderInfoEntity, final GameRoleInfo gameRoleInfo, JSONObject productInfo) {
        try {
            productPrice = String.valueOf(orderInfoEntity.getPayMoneyLong());
            // ext is itself a JSON string inside productInfo, so it is parsed a second time. If it
            // is missing, new JSONObject("") throws and the catch reports failure 34002.
            String extJsonStr = productInfo.optString("ext");
            JSONObject extJsonObject = new JSONObject(extJsonStr);
            JSONObject signDataJsonObject = extJsonObject.optJSONObject("sign_data");
            vivoSignature = extJsonObject.optString("sign");
            vivoCallbackInfo = signDataJsonObject.optString("extInfo");
            MkLog.d("extJsonObject " + extJsonObject);
            String cpOrderNumber = signDataJsonObject.optString("cpOrderNumber");
            Log.d("vivo123",cpOrderNumber);
            String orderAmount = signDataJsonObject.optString("orderAmount");
            String productDesc;
            // Falls back to the name when the description is empty, e.g. productDesc "" with
            // productName "Gems" sends "Gems" for both.
            if (signDataJsonObject.optString("productDesc").isEmpty()) {
                productDesc = signDataJsonObject.optString("productName");
            } else {
                productDesc = signDataJsonObject.optString("productDesc");
            }
            String productName = signDataJsonObject.optString("productName");
            // Overwrites the app_id read from config in initSDK with the server-supplied appId for
            // this order.
            app_id = signDataJsonObject.optString("appId");
            VivoPayInfo vivoPayInfo = VivoHelper.createPayInfo(openId, app_id, vivoSignature, vivoCallbackInfo, orderInfoEntity, gameRoleInfo, cpOrderNumber, orderAmount, productDesc, productName);
            VivoUnionSDK.payV2(activity, vivoPayInfo, mVivoPayCallback);
        } catch (Exception e) {
            afterPaySDKFailed(34002, e.getMessage());
            MkLog.e(e.getMessage(), e);
        }
    }

    /**
     * One shared callback serves every payment and keeps no per-order state.
     */
    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(int resultCode, OrderResultInfo orderResultInfo) {
            MkLog.d("onVivoPayResult: " + orderResultInfo.getTransNo());
            // 0 reports success before confirming the transaction to vivo. -1 is a cancel. -100
            // reports the unknown state as a failure and triggers a missed-order query. Any other
            // code is a failure.
            if (resultCode == 0) {
                afterPaySDK();
                VivoHelper.reportOrderComplete(orderResultInfo.getTransNo());
            } else if (resultCode == -1) {
                afterPaySDKFailed(34002, "取消支付");
            } else if (resultCode == -100) {
                MkLog.d("未知状态，请查询订单");
                afterPaySDKFailed(34002, "未知状态，请查询订单");
                // Any missed-order results arrive later through SDKvivoApplication's handler.
                VivoUnionSDK.queryMissOrderResult(openId);
            } else {
                afterPaySDKFailed(34002, "支付失败");
            }
        }
    };
    /**
     * 签名方法
     *
     * @param reqMap    请求参数容器
     * @param signKey   渠道认证信息
     */
    public static String sign(Map<String, String> reqMap, String signKey) {
        // Sorts keys ascending, skips sign, signType and null values, and joins key=value pairs
        // with no separator. It then appends signKey, removes every '&' (including any inside
        // values), and returns the MD5. Example: {b=2, a=1, sign=x} with key "K" signs "a=1b=2K".
        // An empty map signs only the key, and a null key makes the TreeMap throw.
        TreeMap<String, String> signMap = new TreeMap<>(reqMap);
        StringBuilder stringBuilder = new StringBuilder(1024);
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            if (!"sign".equals(entry.getKey()) && !"signType".equals(entry.getKey())) {
                if (entry.getValue() != null) {
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }
        stringBuilder.append(signKey);
        final String signSrc = stringBuilder.toString().replaceAll("&", "");

        return MkMD5.stringToMD5(signSrc);
    }

    /**
     * 步骤七：上报用户信息
     */
    @Override
    public void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        // The base class handles every data type first; only data type 3 is also forwarded to
        // vivo.
        super.submitGameRoleInfo(activity, roleInfo);
        if (roleInfo.getDataType() == 3){
            // Level and server ID are converted to strings because VivoRoleInfo takes string
            // fields.
            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(roleInfo.getRoleID(), String.valueOf(roleInfo.getRoleLevel()), roleInfo.getRoleName(), String.valueOf(roleInfo.getServerID()), roleInfo.getServerName()));
        }

    }

    /**
     * 步骤八：退出SDK
     */
    @Override
    public void exit(Activity activity) {
        Log.d("vivo123","exit");
        // vivo shows its own exit dialog. Confirming ends the process through SdkUtils, while
        // cancelling only logs and leaves the game running.
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                SdkUtils.exitGameProcess(activity);
            }

            @Override
            public void onExitCancel() {
                Log.d("vivo123","exitcannel");
            }

        });
    }

    @Override
    public boolean isShowExitDialog() {
        return true;
    }

    /**
     * 申请权限，再继续
     */
    private void requestLimitPermission(Activity activity){
        // Below Android M, permissions are granted at install, so init proceeds directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doInit(activity);
        } else {
            // If READ_PHONE_STATE is among the refused permissions, the activity finishes and the
            // process exits. Other refusals are only logged, and init runs on onGranted, not on
            // onAllGranted.
            MkPermissionHandler.getInstance().createPermissionHandler(activity, null, false, false, new IMkPermissionCallback() {
                @Override
                public void onRefused(List<String> list) {
                    MkLog.d("Permission onRefused");
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).equals(Manifest.permission.READ_PHONE_STATE)) {
                                activity.finish();
                                System.exit(0);
                            }
                        }
                    }
                }

                @Override
                public void onGranted(List<String> list) {
                    MkLog.d("Permission onGranted");
                    doInit(activity);
                }

                @Override
                public void onAllGranted() {
                    MkLog.d("Permission onAllGranted");
                }
            });
        }

    }
}
