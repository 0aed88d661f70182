/*
 * Stand-in for the vivo union SDK (the vivo channel's sign-in and billing service), which is not
 * served here. Plain replacement with only the members the SDK calls; not the real SDK.
 */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    public String openId;
    public String appId;
    public String vivoSignature;
    public String extInfo;
    public String notifyUrl;
    public String cpOrderNumber;
    public String orderAmount;
    public String productDesc;
    public String productName;
    public String roleId;
    public String roleName;
    public String serverName;
}
