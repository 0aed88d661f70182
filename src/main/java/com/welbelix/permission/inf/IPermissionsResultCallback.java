/*
 * Receiver for a permissions result, given the request code, the permission names and their grant
 * results.
 */
package com.welbelix.permission.inf;

public interface IPermissionsResultCallback {
    void resultCallback(int requestCode, String[] permission, int[] grantResults);
}
