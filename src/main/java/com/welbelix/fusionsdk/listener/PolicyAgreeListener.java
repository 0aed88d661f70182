/*
 * MkUtil.showPolicyAgreementDialog calls this after the user taps confirm.
 */
package com.welbelix.fusionsdk.listener;

public interface PolicyAgreeListener {
    void onAgreeSuccess();
}
