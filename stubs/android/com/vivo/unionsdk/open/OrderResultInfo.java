/*
 * Stand-in for the vivo union SDK (the vivo channel's sign-in and billing service), which is not
 * served here. Plain replacement with only the members the SDK calls; not the real SDK.
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String transNo;

    public OrderResultInfo(String transNo) {
        this.transNo = transNo;
    }

    public String getTransNo() {
        return transNo;
    }
}
