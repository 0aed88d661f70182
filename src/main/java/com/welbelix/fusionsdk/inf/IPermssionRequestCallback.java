/*
 * Reports whether a requested permission was granted or refused.
 */
package com.welbelix.fusionsdk.inf;

public interface IPermssionRequestCallback {
    void onGranted();

    void onRefused();
}
