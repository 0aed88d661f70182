/*
 * Runs one runtime permission request at a time. request splits the asked permissions into granted
 * and missing and answers at once when nothing is missing. Otherwise it records the request code
 * and callback before asking the system. The game must forward onRequestPermissionsResult, which
 * first notifies the optional result hook for any code. Only for the pending code does it split
 * results into granted and denied and call the pending callback once. createPermissionHandler
 * builds its list from the manifest's dangerous permissions.
 */
package com.welbelix.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.welbelix.permission.inf.IMkPermissionCallback;
import com.welbelix.permission.inf.IPermissionsResultCallback;
import com.welbelix.permission.inf.IPermissionsStartCallback;
import com.welbelix.permission.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。申请结果需要游戏Activity的onRequestPermissionsResult转发到
 * FusionSDK.getInstance().onRequestPermissionsResult
 */
public class MkPermissionHandler {

    /**
     * Used by requestSelfPermission and by the shorter createPermissionHandler overload.
     */
    private static final int DEFAULT_REQUEST_CODE = 1888;

    private static MkPermissionHandler instance = null;

    private IPermissionsResultCallback permissionLifeResultCallback;
    private IPermissionsStartCallback permissionLifeStartCallback;
    /**
     * -1 means no request is pending; a new request overwrites the code and callback of any
     * earlier one still waiting.
     */
    private int pendingRequestCode = -1;
    private IMkPermissionCallback pendingCallback;

    public static MkPermissionHandler getInstance() {
        if (instance == null) {
            instance = new MkPermissionHandler();
        }
        return instance;
    }

    public void setPermissionLifeResultCallback(IPermissionsResultCallback callback) {
        this.permissionLifeResultCallback = callback;
    }

    public void setPermissionLifeStartCallback(IPermissionsStartCallback callback) {
        this.permissionLifeStartCallback = callback;
    }

    public boolean checkSelfPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请清单文件中还没有授予的危险权限
     */
    public void createPermissionHandler(Activity activity, String tip, boolean showTip, boolean gotoSettings, IMkPermissionCallback callback) {
        createPermissionHandler(activity, DEFAULT_REQUEST_CODE, tip, showTip, gotoSettings, callback);
    }

    public void createPermissionHandler(Activity activity, int requestCode, String tip, boolean showTip, boolean gotoSettings, IMkPermissionCallback callback) {
        List<String> dangerous = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        for (String permission : PermissionUtils.getManifestPermissions(activity)) {
            try {
                PermissionInfo info = pm.getPermissionInfo(permission, 0);
                // The base level is masked out of the flag bits. E.g. CAMERA is dangerous and
                // kept, while INTERNET is normal and skipped.
                if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                    dangerous.add(permission);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // 未知权限不申请
            }
        }
        request(activity, dangerous.toArray(new String[0]), requestCode, callback);
    }

    /**
     * tip、showTip、gotoSettings保留给调用方的提示设置，目前的调用方都传null、false、false
     */
    public void requestSelfPermission(Activity activity, String[] permissions, String tip, boolean showTip, boolean gotoSettings, IMkPermissionCallback callback) {
        request(activity, permissions, DEFAULT_REQUEST_CODE, callback);
    }

    private void request(Activity activity, String[] permissions, int requestCode, IMkPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(activity, permission)) {
                granted.add(permission);
            } else {
                notGranted.add(permission);
            }
        }
        // Nothing missing means no system prompt and no pending state. onGranted fires only for a
        // non-empty list, so an empty input array yields only onAllGranted.
        if (notGranted.isEmpty()) {
            if (!granted.isEmpty()) {
                callback.onGranted(granted);
            }
            callback.onAllGranted();
            return;
        }
        String[] toRequest = notGranted.toArray(new String[0]);
        if (permissionLifeStartCallback != null) {
            // The start hook sees only the permissions about to be asked, not those already held.
            permissionLifeStartCallback.startCallback(toRequest);
        }
        // Stored before requestPermissions so the forwarded result can be matched to this call.
        pendingRequestCode = requestCode;
        pendingCallback = callback;
        activity.requestPermissions(toRequest, requestCode);
    }

    /**
     * 游戏转发的权限申请结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionLifeResultCallback != null) {
            // Notified for every forwarded result, even for codes this handler did not issue.
            permissionLifeResultCallback.resultCallback(requestCode, permissions, grantResults);
        }
        if (requestCode != pendingRequestCode || pendingCallback == null) {
            return;
        }
        IMkPermissionCallback callback = pendingCallback;
        // Cleared before calling out, so a repeated delivery of the same code is ignored and the
        // callback can start a new request.
        pendingCallback = null;
        pendingRequestCode = -1;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Bounded by the shorter array; if both are empty, nothing is denied and onAllGranted is
        // called.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // A partial grant calls both. E.g. CAMERA granted and RECORD_AUDIO denied give
        // onGranted([CAMERA]) then onRefused([RECORD_AUDIO]). Permissions held before the request
        // are not listed.
        if (!granted.isEmpty()) {
            callback.onGranted(granted);
        }
        if (denied.isEmpty()) {
            callback.onAllGranted();
        } else {
            callback.onRefused(denied);
        }
    }
}
