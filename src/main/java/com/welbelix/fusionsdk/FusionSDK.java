/*
 * Routes a game's SDK calls (init, login, pay, logout, exit, data reporting and extension methods)
 * to a channel adapter that init creates and keeps in the inherited _adapter field. init loads the
 * fusion config, builds the adapter and stores the init params, listener and language in
 * UsLocalSaveHelper. It may then show a policy dialog, after which handleInit asks for permissions
 * and, once they are granted, starts tracking, BI and third-party components and finally the
 * adapter's initSDK. Most later calls do nothing while _adapter is null, so init must succeed
 * first, and most adapter calls are posted to the UI thread. UsLocalSaveHelper holds the state
 * shared between calls, such as the role that submitGameData stores and pay later reads.
 */
package com.welbelix.fusionsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.entity.ChannelUserInfo;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.BaseAdapterHelper;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.MkPermissionHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.inf.IFusionRequestCallback;
import com.welbelix.fusionsdk.inf.IFusionSDK;
import com.welbelix.fusionsdk.inf.IPermssionRequestCallback;
import com.welbelix.fusionsdk.listener.FusionSDKListener;
import com.welbelix.fusionsdk.listener.PolicyAgreeListener;
import com.welbelix.fusionsdk.net.FusionSDKApiManager;
import com.welbelix.fusionsdk.payment.FusionPayManagament;
import com.welbelix.fusionsdk.util.BiTrackingUtil;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.ThirdComponentsUtil;
import com.welbelix.fusionsdk.util.TrackingIOUtil;
import com.welbelix.permission.MkPermissionHandler;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.zxing.zxinglibrary.android.CaptureActivity;

import java.util.List;
import java.util.Map;

public class FusionSDK extends FusionActivitySDK implements IFusionSDK {
    /**
     * Created when the class loads, so getInstance normally returns this object; the private
     * constructor keeps callers from making others.
     */
    private static FusionSDK instance = new FusionSDK();

    private FusionSDK() {

    }

    public static String getVersion() {
       return "1.8.8";
    }

    /**
     * The null branch only creates an instance if the static field is unset; otherwise every
     * caller gets the eagerly built one.
     */
    public static FusionSDK getInstance() {
        if (instance == null) {
            instance = new FusionSDK();
        }
        return instance;
    }

    /**
     * Short toast used by every init failure path, and by the other entry points only when
     * UsLocalSaveHelper.isShowErrTip() is true.
     */
    private static void showErrorTip(Context ctx, String tip) {
        Toast.makeText(ctx, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * The steps run in order: config check, adapter creation, saving params and listener, adapter
     * setup, then the policy gate. A failure at any of the first three steps stops init and
     * notifies the listener through doUsListenerFailed. Only SCREEN_ORIENTATION_LANDSCAPE counts
     * as landscape, so values such as sensor or reverse landscape give false.
     */
    @Override
    public void init(final Activity activity, FsInitParams fsInitParams, FusionSDKListener usListener) {
        MkLog.i("FusionSDK init");
        if (!checkLoadFusionConfig(activity, usListener)) {
            return;
        }
        // A null adapter stops init before anything is stored, which leaves _adapter null and
        // turns the adapter-based calls below into no-ops.
        this._adapter = AdapterManager.initAdapter(activity);
        if (_adapter == null) {
            String msg = "初始化SDK适配器失败";
            MkLog.e(msg);
            showErrorTip(activity, msg);
            doUsListenerFailed(usListener, msg);
            return;
        }
        try {
            // Saved before handleInit so the permission callbacks and the adapter's initSDK can
            // read the params, listener and language.
            UsLocalSaveHelper.getInstance().setUsInitParams(fsInitParams);
            UsLocalSaveHelper.getInstance().setUsListener(usListener);
            UsLocalSaveHelper.getInstance().setCurrentLanguage(MkUtil.getSettingsLanguage(activity));
            this._adapter.setAppActivity(activity);
            //noinspection ResourceType
            this._adapter.setIsLandScape(activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 是否需要展示政策同意协议
            if (this._adapter.isNeedShowPolicy(activity)) {
                // Only onAgreeSuccess is implemented, so handleInit runs only after the user
                // agrees; nothing here reports a declined policy to the listener.
                MkUtil.showPolicyAgreementDialog(activity, this._adapter.setPolicyContent(), new PolicyAgreeListener() {
                    @Override
                    public void onAgreeSuccess() {
                        handleInit(activity);
                    }
                });
            } else {
                handleInit(activity);
            }
        } catch (Exception ex) {
            // ex.getMessage() can be null, and that null is passed on as the failure message to
            // onInitFailed.
            MkLog.e("fusioninit exception=" + ex.getMessage(), ex);
            showErrorTip(activity, "初始化聚合SDK失败");
            doUsListenerFailed(usListener, ex.getMessage());
        }
    }

    /**
     * Tracking, BI and third-party setup run on whichever thread delivers onGranted; only the
     * adapter's initSDK is posted to the UI thread, and it comes last so the components above are
     * already started.
     */
    private void handleInit(final Activity activity) {
        // 聚合sdk本身(权限、init等)的
        MkPermissionHelper.getInstance().handlerFsFacNoPermission(activity,
                this._adapter, new IPermssionRequestCallback() {
            @Override
            public void onGranted() {
                initTrackingIO(activity);
                sendBiData4OpenApp(activity);
                initThirdComponents(activity, FusionConfigParamsHelper.getInstance().getSDKName());
                activity.runOnUiThread(new Runnable() { // 确保下面的代码放在UI线程中
                    @Override
                    public void run() {
                        _adapter.initSDK(activity);
                    }
                });
            }
            @Override
            public void onRefused() {
                // A refusal does not call onInitFailed; the app is closed instead.
                MkUtil.exitApp(activity);
            }
        });
    }

    private void initThirdComponents(Context context, String sdkName) {
        ThirdComponentsUtil.getInstance().init(context, sdkName);
    }

    /**
     * Every init failure reports the same two codes, 1 and 21001, and only the message varies; a
     * null listener is skipped.
     */
    private void doUsListenerFailed(FusionSDKListener usListener, String msg) {
        if (usListener != null) {
            usListener.onInitFailed(1, 21001, msg);
        }
    }

    /**
     * setFusionConfig loads the config from the activity, and its boolean result is both returned
     * and used to decide whether to toast and notify the listener.
     */
    private boolean checkLoadFusionConfig(Activity activity, FusionSDKListener usListener) {
        boolean isValidConfig = FusionConfigParamsHelper.getInstance().setFusionConfig(activity);
        if (!isValidConfig) {
            String msg = "找不到SDK配置,请检查assets文件夹下是否存在mk_fusionsdk_config文件!";
            showErrorTip(activity, msg);
            doUsListenerFailed(usListener, msg);
        }
        return isValidConfig;
    }

    /**
     * An empty app key skips tracking entirely, while an empty channel ID only falls back: key
     * "k1" with channel "" initialises with channel = getSDKName().
     */
    private void initTrackingIO(Activity activity) {
        String trackingIOAppKey = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingio_appkey");
        String trackingIOChannelID = FusionConfigParamsHelper.getInstance().getSDKParam("mk_trackingio_channelid");
        if (TextUtils.isEmpty(trackingIOAppKey)) {
            MkLog.d("AppKey为空 不进行热云SDK初始化 ");
            return;
        }
        if (TextUtils.isEmpty(trackingIOChannelID)) {
            trackingIOChannelID = FusionConfigParamsHelper.getInstance().getSDKName();
        }
        TrackingIOUtil.TIInitTrackingIO(activity, trackingIOAppKey, trackingIOChannelID);
    }

    /**
     * 上报打开App事件,首次打开时额外上报聚合SDK的打开事件
     */
    private void sendBiData4OpenApp(final Activity activity) {
        // The first-open event for the fusion SDK depends on MkUtil's first-open tag, while the SA
        // open event is sent on every granted init.
        if (MkUtil.getIsFirstOpenAppTag(activity)) {
            BiTrackingUtil.getInstance().sendOpenApp4Fs(activity);
        }
        BiTrackingUtil.getInstance().sendOpenApp4SA(activity);
    }

    /**
     * The choice between switchLogin and login is made inside the runnable, so it uses the logout
     * state at the time it runs, not at call time. When login is called on the UI thread,
     * runOnUiThread runs the runnable at once and this catch sees its exceptions. From other
     * threads, those exceptions are thrown on the UI thread instead.
     */
    @Override
    public void login(final Activity activity) {
        MkLog.i("FusionSDK login");
        try {
            if (_adapter != null) {
                _adapter.setAppActivity(activity);
                // Read on the calling thread before posting, so the runnable captures this value.
                final String platformName = FusionConfigParamsHelper.getInstance().getSDKName();
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                        @Override
                        public void run() {
                            if (UsLocalSaveHelper.getInstance().isLogoutState()) {
                                _adapter.switchLogin(activity, platformName);
                            } else {
                                _adapter.login(activity, platformName);
                            }
                        }
                });
                // Sent right after posting, so it can go out before the adapter's login has run.
                BiTrackingUtil.getInstance().sendLoginPage4Fs(activity);
            }
        } catch (Exception ex) {
            MkLog.e("fusionlogin exception=" + ex.getMessage(), ex);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "登录聚合SDK失败，" + ex.getMessage());
            }
        }
    }

    @Override
    public void logout(final Activity activity) {
        MkLog.i("FusionSDK logout");
        try {
            // Nothing happens before init has set _adapter, and no listener is told.
            if (_adapter != null) {
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                        @Override
                        public void run() {
                            _adapter.logout(activity);
                        }
                });
            }
        } catch (Exception ex) {
            MkLog.e("fusionlogout exception=" + ex.getMessage(), ex);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "切换聚合SDK账号失败，" + ex.getMessage());
            }
        }
    }

    @Override
    public void pay(final Activity activity, final FsPayParams fsPayParams) {
        MkLog.i("FusionSDK pay");
        try {
            if (this._adapter != null) {
                // The pay params are stored before posting. The role info is read on the UI thread,
                // after a submitGameData posted before this payment has stored it.
                UsLocalSaveHelper.getInstance().setUsPayParams(fsPayParams);
                // Captured before posting, like the pay params, so the runnable uses the SDK name
                // as it was when pay was called.
                final String sdkName = FusionConfigParamsHelper.getInstance().getSDKName();
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                        @Override
                        public void run() {
                            // Without a submitGameData this is the empty role, which the order
                            // request rejects.
                            GameRoleInfo gameRoleInfo = UsLocalSaveHelper.getInstance().getUsGameRoleInfo();
                            // The same fsPayParams object is passed directly as well as saved in
                            // UsLocalSaveHelper.
                            FusionPayManagament.fusionSDKPay(activity, sdkName, fsPayParams, gameRoleInfo);
                        }
                });
            }
        } catch (Exception ex) {
            MkLog.e("fusionpay exception=" + ex.getMessage(), ex);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "聚合SDK充值失败，" + ex.getMessage());
            }
        }
    }

    @Override
    public void exit(final Activity activity) {
        MkLog.i("FusionSDK exit");
        try {
            if (this._adapter != null) {
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                        @Override
                        public void run() {
                            _adapter.exit(activity);
                        }
                });
            }
        } catch (Exception ex) {
            MkLog.e("fusionexit exception=" + ex.getMessage(), ex);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "聚合SDK退出游戏失败，" + ex.getMessage());
            }
        }
    }

    /**
     * Ignored before init, and init later sets the orientation itself from the activity's
     * requested orientation.
     */
    @Override
    public void setIsLandScape(boolean isLandScape) {
        if (this._adapter != null) {
            this._adapter.setIsLandScape(isLandScape);
        }
    }

    @Override
    public boolean isShowExitDialog() {
        if (this._adapter != null) {
            return this._adapter.isShowExitDialog();
        }
        return false;
    }

    /**
     * The three locally handled names return true even before init, because callExtMethod serves
     * them without the adapter. Any other name goes to the adapter, or returns false before init.
     * A null methodName throws NullPointerException at the first equals.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        if (methodName.equals("scanQrCode")) {
            return true;
        }
        if(methodName.equals("privacy")) {
            return true;
        }
        if(methodName.equals("register")) {
            return true;
        }
        if (this._adapter != null) {
            if (methodName.equals("scanQrCode")) {
                return true;
            }
            if(methodName.equals("privacy")) {
                return true;
            }
            if(methodName.equals("register")) {
                return true;
            }
            return this._adapter.isSupportMethod(methodName);
        }
        return false;
    }

    /**
     * Null until init has created the adapter.
     */
    @Override
    public String getSdkName() {
        if (this._adapter != null) {
            return this._adapter.getSdkName();
        }
        return null;
    }

    /**
     * Reads the fusion config helper directly, so it does not depend on _adapter.
     */
    public String getFsConfig(String paramName) {
        return FusionConfigParamsHelper.getInstance().getSDKParam(paramName);
    }

    /**
     * A name handled locally is still passed to the adapter afterwards when one exists, so both
     * can act on the same call. The debug tip reports success before any dispatch has happened.
     */
    @Override
    public void callExtMethod(final Activity activity, final String methodName, final Object... paramObjects) {
        MkLog.i("FusionSDK callExtMethod, methodName=" + methodName + ", paramObjects：" + MkUtil.getExtPatamObjectsStr(paramObjects));
        try {
            if (MkUtil.getFusionSDKIsDebug()) {
                MkUtil.showTip(activity, "调用扩展方法=" + methodName + ", 成功");
            }
            // Only onGranted opens the scanner. onAllGranted and onRefused are empty, so a refusal
            // does nothing.
            if (methodName.equals("scanQrCode")) {
                String[] permissions = {"android.permission.CAMERA"};
                MkPermissionHandler.getInstance()
                        .requestSelfPermission(activity, permissions,null,false, false, new IMkPermissionCallback() {
                            @Override
                            public void onAllGranted() {
                            }

                            @Override
                            public void onRefused(List<String> rejectedPermissions) {
                            }

                            @Override
                            public void onGranted(List<String> grantedPermissions) {
                                // The scan result comes back through onActivityResult below, which
                                // checks the result code rather than this request code, 111.
                                Intent intent = new Intent(activity, CaptureActivity.class);
                                activity.startActivityForResult(intent, 111);
                            }
                        });
            }
            // privacy and register both open MkUtil's policy dialog and pass the method name to
            // pick which one.
            if(methodName.equals("privacy")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MkUtil.showPolicyDialog(activity, methodName);
                    }
                });
            }
            if(methodName.equals("register")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MkUtil.showPolicyDialog(activity, methodName);
                    }
                });
            }
            if (this._adapter != null) {
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                    @Override
                    public void run() {
                        _adapter.callExtMethod(activity, methodName, paramObjects);
                    }
                });
            }
        } catch (Exception ex) {
            MkLog.e("fusion ExtMethod exception=" + ex.getMessage(), ex);
        }
    }

    /**
     * super runs first so the parent class still handles every result; only the one fixed result
     * code triggers the scan-login path. The scanned text from the "codedContent" extra is sent to
     * callFusionSDKzxingLoginNotify, and the server's message is shown as a long toast.
     */
    @Override
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (resultCode == -951085792) {
            Log.d("mkzxing",""+data.getStringExtra("codedContent"));
            FusionSDKApiManager.getInstance().callFusionSDKzxingLoginNotify(activity,data.getStringExtra("codedContent"), new IFusionRequestCallback() {
                @Override
                public void onFusionSDKRequestCallback(int resCode, String resMsg,
                                                       Map<String, Object> mapForJson) {
                    Toast.makeText(activity,""+resMsg,Toast.LENGTH_LONG).show();
                    Log.d("zxing123",resCode+resMsg+mapForJson.toString());
                }
            });

        }
    }

    @Override
    public String getExtrasConfig(String key) {
        if (this._adapter != null) {
            return this._adapter.getExtrasConfig(key);
        }
        return null;
    }

    /**
     * The role is parsed and saved on the UI thread before the adapter sees it, so a pay posted
     * after this call reads the same role.
     */
    @Override
    public void submitGameData(final Activity activity, final String metric, final String jsonString) {
        MkLog.i("FusionSDK submitGameData");
        try {
            if (_adapter != null) {
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                        @Override
                        public void run() {
                            GameRoleInfo gameRoleInfo = GameRoleInfo.getInstance(metric, jsonString);
                            UsLocalSaveHelper.getInstance().setUsGameRoleInfo(gameRoleInfo);
                            _adapter.submitGameRoleInfo(activity, gameRoleInfo);
                        }
                });
            }
        } catch (Exception ex) {
            MkLog.e("fusionsub exception=" + ex.getMessage(), ex);
        }
    }

    @Override
    public void showFloatView(final Activity activity, final boolean isShow) {
        MkLog.i("FusionSDK showFloatView");
        try {
            if (_adapter != null) {
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                        @Override
                        public void run() {
                            _adapter.showFloatView(activity, isShow);
                        }
                });
            }
        } catch (Exception ex) {
            MkLog.e("fusion showfloatview exception=" + ex.getMessage(), ex);
            if (UsLocalSaveHelper.getInstance().isShowErrTip()) {
                showErrorTip(activity, "显示聚合SDK悬浮框失败，" + ex.getMessage());
            }
        }
    }

    /**
     * Goes through BaseAdapterHelper without checking _adapter, so it also works before init.
     */
    @Override
    public void reportExceptionData(final Activity activity, String exceptionName, String exceptionMsg, String stackTrace) {
        MkLog.i("FusionSDK reportExceptionData");
        try {
            BaseAdapterHelper.reportExceptionData4Bugly(activity, exceptionName, exceptionMsg, stackTrace);
        } catch (Exception ex) {
            MkLog.e("fusion reportexception exception=" + ex.getMessage(), ex);
        }
    }

    @Override
    public void reportExceptionUserData(final Activity activity, String userKey, String userValue) {
        MkLog.i("FusionSDK reportExceptionUserData");
        try {
            BaseAdapterHelper.reportExceptionUserData4Bugly(activity, userKey, userValue);
        } catch (Exception ex) {
            MkLog.e("fusion reportexception exception=" + ex.getMessage(), ex);
        }
    }

    /**
     * Only logs; trackEvent is the method that actually sends BI data.
     */
    @Override
    @Deprecated
    public void sendBiData(Activity activity, final String metric, final String jsonString) {
        MkLog.i("FusionSDK sendBiData");
    }

    /**
     * Although the event goes through BiTrackingUtil and not the adapter, it is dropped while
     * _adapter is null.
     */
    @Override
    public void trackEvent(final Activity activity, final String metric, final String jsonString) {
        MkLog.i("FusionSDK trackEvent");
        try {
            if (this._adapter != null) {
                activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                    @Override
                    public void run() {
                        BiTrackingUtil.getInstance().sendBiData(activity, metric,jsonString);
                    }
                });
            }
        } catch (Exception ex) {
            MkLog.e("fusionsendbidata exception=" + ex.getMessage(), ex);
        }
    }

    /**
     * False before init, or when the adapter declines.
     */
    @Override
    public boolean isShowUserCenter() {
        return this._adapter != null && this._adapter.isShowUserCenter();
    }

    @Override
    public void showUserCenter(final Activity activity, final boolean isShow) {
        if (this._adapter != null) {
            activity.runOnUiThread(new Runnable() {// 确保下面的代码放在UI线程中
                    @Override
                    public void run() {
                        _adapter.showUserCenter(activity, isShow);
                    }
            });
        }
    }

    @Override
    public ChannelUserInfo getChannelUserInfo() {
        if (this._adapter != null) {
            return this._adapter.getChannelUserInfo();
        }
        return null;
    }

    @Override
    public boolean isShowLogoutButton() {
        if (this._adapter != null) {
            return this._adapter.isShowLogoutButton();
        }
        return false;
    }

    /**
     * The adapter may return a wrapped context. A null result, an exception or a missing adapter
     * all fall back to base, so this never returns null for a non-null base.
     */
    @Override
    public Context attachBaseContext(Context base) {
        try {
            if (this._adapter != null) {
                Context resultContext = this._adapter.attachBaseContext(base);
                if (resultContext != null) {
                    return resultContext;
                }
            }
        } catch (Exception ex) {
            MkLog.e(ex.getMessage(), ex);
        }
        return base;
    }

    /**
     * Read from UsLocalSaveHelper and not from the adapter, so the result depends on what was
     * stored there earlier.
     */
    @Override
    public Application getApplication() {
        return UsLocalSaveHelper.getInstance().getFsApplication();
    }

    @Override
    public Context getApplicationContext() {
        return UsLocalSaveHelper.getInstance().getFsApplicationContext();
    }
}
