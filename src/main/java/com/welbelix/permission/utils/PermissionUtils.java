/*
 * Reads the permissions the app's manifest declares through PackageManager, and answers whether a
 * given permission is among them.
 */
package com.welbelix.permission.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.Arrays;

public class PermissionUtils {

    /**
     * 清单文件中声明的权限
     */
    public static String[] getManifestPermissions(Activity activity) {
        try {
            String[] permissions = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            // requestedPermissions is null when the manifest declares none, so that case and a
            // failed lookup both give an empty array, and callers get a non-null array from this
            // method in every case.
            return permissions == null ? new String[0] : permissions;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
    }

    public static boolean permissionIsExistsManifestFile(Activity activity, String permission) {
        // Queries the package info again on each call, and gives false when the permission is
        // undeclared or the lookup failed.
        return Arrays.asList(getManifestPermissions(activity)).contains(permission);
    }
}
