/*
 * Callback that receives an array of permission names.
 */
package com.welbelix.permission.inf;

public interface IPermissionsStartCallback {
    void startCallback(String[] permissions);
}
