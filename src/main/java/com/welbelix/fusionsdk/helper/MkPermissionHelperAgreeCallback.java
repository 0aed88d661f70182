/*
 * Carries MkPermissionHandler's result for the first permission request back into
 * MkPermissionHelper, using the helper and activity given at construction. Of its three callbacks,
 * only onGranted goes on to the helper's custom-permission request, which includes every declared
 * configured entry.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Activity;

import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.permission.inf.IMkPermissionCallback;

import java.util.List;

class MkPermissionHelperAgreeCallback implements IMkPermissionCallback {
    final MkPermissionHelper helper;
    final Activity activity;

    MkPermissionHelperAgreeCallback(MkPermissionHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onRefused(List<String> deniedList) {
        MkLog.d("Permission onRefused");
        MkUtil.setIsAgreePermission(activity, true);
    }

    @Override
    public void onGranted(List<String> grantedList) {
        MkLog.d("Permission onGranted");
        helper.requestCustomPermission(activity, false);
        MkUtil.setIsAgreePermission(activity, true);
    }

    @Override
    public void onAllGranted() {
        MkLog.d("Permission onAllGranted");
        MkUtil.setIsAgreePermission(activity, true);
    }
}
