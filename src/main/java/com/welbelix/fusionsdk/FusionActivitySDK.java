/*
 * Receives the activity results and permission results the game forwards, and passes each kind to
 * a permission helper singleton. Activity results go to MkPermissionHelper together with the
 * activity. Permission results go to MkPermissionHandler without it.
 */
package com.welbelix.fusionsdk;

import android.app.Activity;
import android.content.Intent;

import com.welbelix.fusionsdk.baseadapter.IAdapter;
import com.welbelix.fusionsdk.helper.MkPermissionHelper;
import com.welbelix.permission.MkPermissionHandler;

/**
 * 游戏Activity的回调转发：onActivityResult和onRequestPermissionsResult都需游戏转发到这里
 */
public class FusionActivitySDK {

    public IAdapter _adapter;

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MkPermissionHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        MkPermissionHandler.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
