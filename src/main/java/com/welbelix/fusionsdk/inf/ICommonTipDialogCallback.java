/*
 * Receives taps on the confirm and cancel buttons of CommonTipDialog.
 */
package com.welbelix.fusionsdk.inf;

public interface ICommonTipDialogCallback {
    void onConfirm();

    void onCancel();
}
