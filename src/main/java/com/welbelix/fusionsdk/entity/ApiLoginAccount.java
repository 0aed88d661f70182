/*
 * Carries the channel's login detail to the fusion server. loginType is read from sdk_name at
 * construction, so it is null if the config has not been loaded.
 */
package com.welbelix.fusionsdk.entity;

import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;

import java.util.Map;

/**
 * 渠道登录结果，交给聚合服务器换取聚合token
 */
public class ApiLoginAccount {
    public String loginType;
    public Map<String, String> accountDetail;

    public ApiLoginAccount(Map<String, String> accountDetail) {
        this.loginType = FusionConfigParamsHelper.getInstance().getSDKName();
        this.accountDetail = accountDetail;
    }
}
