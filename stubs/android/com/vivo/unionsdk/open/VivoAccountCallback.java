/*
 * Stand-in for the vivo union SDK (the vivo channel's sign-in and billing service), which is not
 * served here. Plain replacement with only the members the SDK calls; not the real SDK.
 */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String name, String openId, String authToken);

    void onVivoAccountLogout(int code);

    void onVivoAccountLoginCancel();
}
