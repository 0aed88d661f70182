/*
 * Runs the runtime-permission flow for an activity and reports one result, granted or refused, to
 * the callback stored by handlerFsFacNoPermission. If the adapter handles permissions itself, the
 * configured custom list is requested directly. Otherwise MkPermissionHandler runs its own request
 * first, and MkPermissionHelperAgreeCallback continues into the custom list. That list is a JSON
 * array from the fusion config, filtered to permissions declared in the manifest. Denials lead to
 * a dialog that re-requests or opens the settings page, and onActivityResult rechecks on return;
 * the stored callback, last permission map and settings flag are shared across these steps.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.entity.FsCustomPermissionInfo;
import com.welbelix.fusionsdk.inf.ICommonTipDialogCallback;
import com.welbelix.fusionsdk.inf.IPermssionRequestCallback;
import com.welbelix.fusionsdk.util.CommonTipDialog;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.permission.MkPermissionHandler;
import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.inf.IPermissionsResultCallback;
import com.welbelix.permission.inf.IPermissionsStartCallback;
import com.welbelix.permission.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一权限处理
 */
public class MkPermissionHelper {

    private static MkPermissionHelper instance = null;

    /**
     * Request code shared by the MkPermissionHandler request and the settings-page launch;
     * onActivityResult reacts only to this value.
     */
    private int permissionRequestCode = 1999;
    /**
     * Replaced on each handlerFsFacNoPermission call; every grant or refusal is reported only
     * through it.
     */
    private IPermssionRequestCallback permissionRequestCallback;

    /**
     * Format string with one %s, filled with the joined permission descriptions.
     */
    private String perGotoSettingsTip = "当前的设置将导致无法正常运行游戏！\n请点击下方的\"设置\"，在应用信息中 → 打开权限管理 → 允许 %s 权限！";
    /**
     * Two %s slots take the joined descriptions and then the joined effects; the app name is
     * placed in front when shown.
     */
    private String perRequestTip = "正常运行需要被授予%s权限，用来%s。\n拒绝权限将导致应用无法使用，请允许应用获得相应的权限！";

    /**
     * Set to true when a prompted permission no longer shows a rationale. Nothing in this class
     * sets it back to false, so later dialogs on this instance keep taking the settings-page path.
     */
    private boolean isStartSettingsPage = false;
    /**
     * Map built by the last requestCustomPermission call, keyed by permission name;
     * showSelectPermissionDialog reads descriptions, effects and state from it.
     */
    private Map<String, FsCustomPermissionInfo> customPermissionInfoMap = null;

    public static MkPermissionHelper getInstance() {
        if (instance == null) {
            instance = new MkPermissionHelper();
        }
        return instance;
    }

    private MkPermissionHelper() {
    }

    /**
     * 处理无权限信息，组装可申请权限同意再打开
     *
     * @param activity
     */
    public void handlerFsFacNoPermission(final Activity activity, IAdapter adapter, final IPermssionRequestCallback permissionCallback) {
        // Stored before any branch so that every exit below, including the early grant, reports to
        // this callback.
        permissionRequestCallback = permissionCallback;
        boolean isNeed = MkUtil.needRequestPermission(activity);
        if (!isNeed) {
            onPermissionGranted();
            return;
        }
        // When the adapter handles permissions, the MkPermissionHandler step is skipped and every
        // declared configured entry is requested.
        boolean needCustomPermission = adapter.isHandlePermission(activity);
        if (needCustomPermission) {
            MkLog.i("当前渠道不由聚合进行自动申请权限");
            MkLog.i("请调用父类中的sendRequestPermissionResult方法 报送权限开始申请和申请结果点位");
            requestCustomPermission(activity, false);
        } else {
            try {
                requestPermission(activity);
            } catch (Exception e) {
                MkLog.e(e.getMessage(), e);
                // A failure while starting the handler counts as a refusal.
                onPermissionRefused();
            }
        }

    }

    /**
     * 详细权限申请处理函数
     *
     * @param activity
     */
    private void requestPermission(final Activity activity) {
        // Only onGranted continues to the configured list. Every outcome stores the agreed flag,
        // so the flow goes on only when the handler reports onGranted.
        MkPermissionHandler.getInstance().setPermissionLifeResultCallback(new IPermissionsResultCallback() {
            @Override
            public void resultCallback(int requestCode, String[] permission, int[] grantResults) {
                //获取权限结果
                String reJsonStr = MkUtil.getBIPermissionResultMap(permission, grantResults);
                if (!TextUtils.isEmpty(reJsonStr)) {
                    MkLog.i("phoneAuth " + reJsonStr);
                }
            }
        });
        //监听权限分发事件
        MkPermissionHandler.getInstance().setPermissionLifeStartCallback(new IPermissionsStartCallback() {
            @Override
            public void startCallback(String[] permissions) {

            }
        });
        // The outcome arrives in MkPermissionHelperAgreeCallback, which keeps this helper and the
        // activity.
        MkPermissionHandler.getInstance().createPermissionHandler(activity,
                permissionRequestCode,
                null,
                false,
                false,
                new MkPermissionHelperAgreeCallback(this, activity));


    }

    final void requestCustomPermission(final Activity activity, boolean isContainOrd) {
        MkLog.i("requestCustomPermission");
        try {
            //获取自定义权限请求
            customPermissionInfoMap = getCustomPermission(activity, isContainOrd);
            MkLog.i("CustomPermission:" + customPermissionInfoMap.toString());
        } catch (JSONException e) {
            MkLog.e(e.getMessage(), e);
            // Malformed config, such as invalid JSON or an entry missing a key, counts as a
            // refusal.
            onPermissionRefused();
            return;
        }
        // When nothing is configured or declared there is nothing to ask for, so the flow is
        // reported as granted.
        if (customPermissionInfoMap.size() == 0) {
            onPermissionGranted();
            return;
        }
        List<String> permissionList = getNoGrantedPermission(activity, customPermissionInfoMap);
        //需要处理自定义权限是不是在安卓包中已经配置
        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);
        //重申请
        if (permissions.length == 0) {
            onPermissionGranted();
            return;
        }

        MkPermissionHandler.getInstance().requestSelfPermission(activity,
                permissions,
                null, false, false, new IMkPermissionCallback() {
                    @Override
                    public void onRefused(List<String> deniedList) {
                        //如果没有同意继续申请所有不同意的权限
                        if (deniedList.size() > 0) {
                            showSelectPermissionDialog(activity, deniedList);
                        }
                    }

                    @Override
                    public void onGranted(List<String> grantedList) {
                    }

                    @Override
                    public void onAllGranted() {
                        //已获取所有权限进入游戏
                        onPermissionGranted();
                    }
                });
    }

    /**
     * 获取自定义需要申请的权限
     */
    private Map<String, FsCustomPermissionInfo> getCustomPermission(Activity activity, boolean state) throws JSONException {
        String cJsonStr = FusionConfigParamsHelper.getInstance().getFsPermission();
        Map<String, FsCustomPermissionInfo> perState = new HashMap<>();

        // A null or empty config yields an empty map, which requestCustomPermission treats as
        // granted.
        if (TextUtils.isEmpty(cJsonStr)) {
            return perState;
        }
        JSONArray permissionJsonArray = new JSONArray(cJsonStr);
        for (int i = 0; i < permissionJsonArray.length(); i++) {
            JSONObject jsonObject = permissionJsonArray.getJSONObject(i);
            // Each entry needs per, perDesc, perEff and state. A missing key throws JSONException
            // and aborts the whole list.
            String per = jsonObject.getString("per");
            String perDesc = jsonObject.getString("perDesc");
            String perEff = jsonObject.getString("perEff");
            boolean reqState = jsonObject.getBoolean("state");

            //需要利用安卓API 判断权限是不是在manifest中存在
            //这里利用manifest包中的配置情况为准
            if(!PermissionUtils.permissionIsExistsManifestFile(activity,per)){
                MkLog.i("当前渠道包清单文件中没有声明该权限："+per);
            } else {
                // Example: take entries A (state false) and B (state true), both declared. With
                // state false the map keeps A and B with their own states; with state true it
                // keeps only B. When two entries share the same per value, the later one wins.
                if (state) {
                    //获取需要申请权限的列表
                    if (reqState) {
                        FsCustomPermissionInfo perInfo = new FsCustomPermissionInfo(per, perDesc, perEff, true);
                        perState.put(per, perInfo);
                    }
                } else {
                    FsCustomPermissionInfo perInfo = new FsCustomPermissionInfo(per, perDesc, perEff, reqState);
                    perState.put(per, perInfo);
                }
            }


        }
        return perState;
    }

    /**
     * 检测获取目前没有被申请的自定义权限
     */
    private List<String> getNoGrantedPermission(Activity activity, Map<String, FsCustomPermissionInfo> perInfo) {
        // List order follows the HashMap iteration order, not the config order.
        List<String> permissionList = new ArrayList<>();
        Set<Map.Entry<String, FsCustomPermissionInfo>> entrySet = perInfo.entrySet();
        for (Map.Entry<String, FsCustomPermissionInfo> entry : entrySet) {
            String permission = entry.getValue().getPer();
            // Permissions already held are dropped; only missing ones are returned.
            boolean checkCode = MkPermissionHandler.getInstance().checkSelfPermission(activity, permission);
            if (!checkCode) {
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    /**
     * 显示申请权限或者打开设置的dialog对话框
     */
    private void showSelectPermissionDialog(final Activity activity, List<String> permissionList) {
        int sdkInt = Build.VERSION.SDK_INT;
        StringBuilder perDescBuilder = new StringBuilder();
        StringBuilder perEffBuilder = new StringBuilder();
        for (String per : permissionList) {
            //判断是不是对当前权限有所处理(有些没同意)
            if (!customPermissionInfoMap.get(per).getState()) {
                continue;
            }

            // The rationale check runs from API 23 (M) on.
            if (sdkInt >= Build.VERSION_CODES.M) {
                //这句话的意思是被禁止后 不在提示
                if (!activity.shouldShowRequestPermissionRationale(per)) {
                    // A false rationale result for any one permission switches the whole dialog to
                    // the settings-page path.
                    isStartSettingsPage = true;
                }
            }
            perDescBuilder.append(customPermissionInfoMap.get(per).getPerDesc());
            perDescBuilder.append("、");

            perEffBuilder.append(customPermissionInfoMap.get(per).getPerEff());
            perEffBuilder.append("、");
        }

        //所有权限的state都为false时直接视为通过
        if (perDescBuilder.length() == 0) {
            onPermissionGranted();
            return;
        }

        // Removes the trailing separator, so "A、B、" becomes "A、B"; the builders are non-empty here
        // because of the check above.
        String perStrKey = perDescBuilder.deleteCharAt(perDescBuilder.length() - 1).toString();
        String perStrValue = perEffBuilder.deleteCharAt(perEffBuilder.length() - 1).toString();

        String appName = MkUtil.getAppName(activity);
        CommonTipDialog tipDialog = new CommonTipDialog(activity, false, new ICommonTipDialogCallback() {
            @Override
            public void onConfirm() {
                // Confirm either opens the settings page or re-requests with the state filter on,
                // so only state-true permissions are asked again.
                if (isStartSettingsPage) {
                    startAppSettingsPage(activity);
                } else {
                    requestCustomPermission(activity, true);
                }
            }

            @Override
            public void onCancel() {
                // Cancel ends the flow as refused.
                onPermissionRefused();
            }
        });
        if (isStartSettingsPage) {
            tipDialog.setContent(String.format(perGotoSettingsTip, perStrKey));
        } else {
            tipDialog.setContent(appName + String.format(perRequestTip, perStrKey, perStrValue));
            // Only the request variant sets the confirm text; the settings variant keeps the
            // dialog's default.
            tipDialog.setConfirmBtnTxt("确定");
        }
        tipDialog.setTitleGone();
        tipDialog.setAutoDismissDialog();
        tipDialog.show();
    }


    /**
     * 启动应用的设置
     */
    private void startAppSettingsPage(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // Launched with permissionRequestCode so that onActivityResult can recheck when the
            // user returns. The host activity must pass its result to that method for the flow to
            // finish.
            activity.startActivityForResult(intent, permissionRequestCode);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
            // If the settings page cannot be started, the flow ends as refused.
            onPermissionRefused();
        }

    }

    /**
     * 设置后直接回到应用监测权限是否都拿到了
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == permissionRequestCode) {
            try {
                //获取自定义权限请求
                Map<String, FsCustomPermissionInfo> perMap = getCustomPermission(activity, true);
                List<String> permissionList = getNoGrantedPermission(activity, perMap);
                //需要处理自定义权限是不是在安卓包中已经配置
                if (permissionList.size() == 0) {
                    onPermissionGranted();
                } else {
                    showSelectPermissionDialog(activity, permissionList);
                }
            } catch (Exception e) {
                MkLog.e(e.getMessage(), e);
                onPermissionRefused();
            }
        }
    }

    /**
     * 拒绝权限回调
     */
    private void onPermissionRefused() {
        // Both report methods do nothing when no callback has been stored.
        if (permissionRequestCallback != null) {
            permissionRequestCallback.onRefused();
        }
    }

    /**
     * 同意权限回调
     */
    private void onPermissionGranted() {
        if (permissionRequestCallback != null) {
            permissionRequestCallback.onGranted();
        }
    }
}
