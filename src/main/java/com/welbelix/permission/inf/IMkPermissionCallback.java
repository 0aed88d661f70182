/*
 * Receiver for permission outcomes: the refused and granted cases get lists of permission-name
 * strings, and the all-granted case gets no list.
 */
package com.welbelix.permission.inf;

import java.util.List;

/**
 * 权限申请结果：有权限被授予时onGranted，有权限被拒绝时onRefused，没有被拒绝的权限时onAllGranted
 */
public interface IMkPermissionCallback {
    void onRefused(List<String> deniedList);

    void onGranted(List<String> grantedList);

    void onAllGranted();
}
