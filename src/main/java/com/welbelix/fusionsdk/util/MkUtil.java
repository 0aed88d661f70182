/*
 * Static helpers shared across the SDK. They cover config lookups through
 * FusionConfigParamsHelper, first-open and permission flags in one private SharedPreferences file,
 * and JSON and time-string formatting. Others handle role type mapping, toasts and dialogs,
 * process exit and reflective static calls. Only the preferences flags persist between calls; the
 * rest reads config, stored session data or its arguments each time.
 */
package com.welbelix.fusionsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbelix.fusionsdk.R;
import com.welbelix.fusionsdk.entity.GameRoleInfo;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.helper.UsLocalSaveHelper;
import com.welbelix.fusionsdk.listener.PolicyAgreeListener;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 聚合SDK通用工具
 */
public class MkUtil {

    /**
     * Both flags live in this one preferences file, so clearing app data resets first-open and
     * permission state together.
     */
    private static final String SP_NAME = "mk_fusionsdk";
    private static final String SP_FIRST_OPEN = "is_first_open_app";
    private static final String SP_AGREE_PERMISSION = "is_agree_permission";

    /**
     * GameRoleInfo.getDataType()对应的聚合服务器角色上报类型
     */
    private static final String[] ROLE_TYPES = {"other", "select", "create", "login", "levelup", "logout"};

    public static String getFusionSDKRealUrl() {
        return FusionConfigParamsHelper.getInstance().getSDKParam("fs_url");
    }

    public static boolean getFusionSDKIsDebug() {
        // Anything but a case-insensitive "true", including a missing param, gives false.
        return Boolean.parseBoolean(FusionConfigParamsHelper.getInstance().getSDKParam("fs_debug"));
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 首次打开返回true，之后都返回false
     */
    public static boolean getIsFirstOpenAppTag(Context context) {
        // The default of true makes a missing key count as a first open. Writing false right after
        // means only the very first call ever returns true, and the stored flag keeps it so across
        // restarts.
        boolean isFirst = getSp(context).getBoolean(SP_FIRST_OPEN, true);
        if (isFirst) {
            getSp(context).edit().putBoolean(SP_FIRST_OPEN, false).apply();
        }
        return isFirst;
    }

    public static void setIsAgreePermission(Context context, boolean isAgree) {
        getSp(context).edit().putBoolean(SP_AGREE_PERMISSION, isAgree).apply();
    }

    /**
     * 6.0以上且还没走完过一次权限申请时需要申请权限
     */
    public static boolean needRequestPermission(Context context) {
        // Runtime permissions start at API 23 (M), so below that this is false. On newer versions
        // it stays true until setIsAgreePermission stores true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !getSp(context).getBoolean(SP_AGREE_PERMISSION, false);
    }

    public static boolean usersFusionTokenIsEmpty() {
        return TextUtils.isEmpty(UsLocalSaveHelper.getInstance().getFusionToken());
    }

    public static String getJsonStr4Map(Map<String, ?> map) {
        // A null map becomes "{}" rather than failing.
        return map == null ? "{}" : new JSONObject(map).toString();
    }

    public static String getExtPatamObjectsStr(Object[] paramObjects) {
        return Arrays.toString(paramObjects);
    }

    /**
     * 权限申请结果：{"权限名":true/false}
     */
    public static String getBIPermissionResultMap(String[] permissions, int[] grantResults) {
        JSONObject result = new JSONObject();
        for (int i = 0; i < permissions.length; i++) {
            try {
                // Value 0 equals PackageManager.PERMISSION_GRANTED. E.g. [CAMERA, RECORD_AUDIO]
                // with [0, -1] gives
                // {"android.permission.CAMERA":true,"android.permission.RECORD_AUDIO":false}. A
                // missing grantResults index throws, and that entry is logged and skipped.
                result.put(permissions[i], grantResults[i] == 0);
            } catch (Exception e) {
                MkLog.e(e.getMessage(), e);
            }
        }
        return result.toString();
    }

    public static String getCurrentData4Day() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // Locale.US keeps the digits ASCII, and the device time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getCurrentData4seconds() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getFusionSDKRoleRealType(GameRoleInfo gameRoleInfo) {
        int dataType = gameRoleInfo.getDataType();
        // Index 0 and any value outside 1..5 map to "other"; e.g. dataType 3 gives "login", while
        // 6 or -1 give "other".
        return dataType > 0 && dataType < ROLE_TYPES.length ? ROLE_TYPES[dataType] : ROLE_TYPES[0];
    }

    public static void showTip(Context context, String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * 政策同意弹窗：同意后回调，不同意退出游戏
     */
    public static void showPolicyAgreementDialog(final Activity activity, SpannableString content, final PolicyAgreeListener listener) {
        final Dialog dialog = new Dialog(activity);
        View root = dialog.getLayoutInflater().inflate(R.layout.mk_game_sdk_policy_tip_dialog_layout, null);
        dialog.setContentView(root);
        // Not cancelable, so back and outside taps cannot close it; only confirm or cancel can.
        dialog.setCancelable(false);
        TextView contentTv = root.findViewWithTag("content");
        contentTv.setText(content);
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        root.findViewWithTag("confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAgreeSuccess();
            }
        });
        root.findViewWithTag("cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining finishes the Activity and kills the process.
                exitApp(activity);
            }
        });
        dialog.show();
    }

    /**
     * 显示配置参数privacy或register对应的协议页面
     */
    public static void showPolicyDialog(Activity activity, String paramName) {
        String url = FusionConfigParamsHelper.getInstance().getSDKParam(paramName);
        WebView webView = new WebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
        // The privacy title appears only for paramName "privacy", and any other name shows the
        // user-agreement title; the button just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("privacy".equals(paramName) ? "隐私政策" : "用户协议")
                .setView(webView)
                .setPositiveButton("关闭", null)
                .show();
    }

    public static void turnToBrowserUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getSettingsLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 结束当前界面并结束进程
     */
    public static void exitApp(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * 反射调用静态方法，按方法名和参数个数匹配
     */
    public static Object reflectInvoke(String className, String methodName, Object[] args) {
        try {
            // getMethods lists only public methods, inherited ones included. The first one whose
            // name and parameter count match is invoked with a null receiver, so it must be
            // static. Overloads of equal arity are not told apart by type.
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    return method.invoke(null, args);
                }
            }
            MkLog.e("reflectInvoke, 找不到方法 " + className + "." + methodName);
        } catch (Exception e) {
            MkLog.e("reflectInvoke " + className + "." + methodName + " " + e.getMessage(), e);
        }
        // null covers a method that was not found, a thrown exception (e.g. a non-static target or
        // bad args) and a method that returned null or void.
        return null;
    }
}
