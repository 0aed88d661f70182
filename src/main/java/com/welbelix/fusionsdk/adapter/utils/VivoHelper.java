/*
 * Wraps two vivo union SDK calls: reporting finished orders and building a pay request. Each
 * reportOrderComplete overload ends in the private list form. A single number becomes a
 * one-element list, and isReissue defaults to false. createPayInfo copies its arguments, the
 * server order's notify url and the role's id, name and server name into a new VivoPayInfo.
 */
package com.welbelix.fusionsdk.adapter.utils;

import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.welbelix.fusionsdk.entity.FsOrderInfo;
import com.welbelix.fusionsdk.entity.GameRoleInfo;

import java.util.Collections;
import java.util.List;

/**
 * vivo渠道的支付参数和订单完成上报
 */
public class VivoHelper {

    public static void reportOrderComplete(List<String> transNoList) {
        reportOrderComplete(transNoList, false);
    }

    public static void reportOrderComplete(String transNo) {
        reportOrderComplete(transNo, false);
    }

    /**
     * @param isReissue 是否为补发道具后的上报
     */
    public static void reportOrderComplete(String transNo, boolean isReissue) {
        // Collections.singletonList gives an immutable list holding only transNo.
        reportOrderComplete(Collections.singletonList(transNo), isReissue);
    }

    private static void reportOrderComplete(List<String> transNoList, boolean isReissue) {
        VivoUnionSDK.reportOrderComplete(transNoList, isReissue);
    }

    public static VivoPayInfo createPayInfo(String openId, String appId, String sign, String extInfo, FsOrderInfo orderInfo,
                                            GameRoleInfo roleInfo, String cpOrderNumber, String orderAmount,
                                            String productDesc, String productName) {
        VivoPayInfo payInfo = new VivoPayInfo();
        payInfo.openId = openId;
        payInfo.appId = appId;
        payInfo.vivoSignature = sign;
        payInfo.extInfo = extInfo;
        // orderInfo and roleInfo must not be null; the notify url comes from the server order, not
        // from a parameter.
        payInfo.notifyUrl = orderInfo.getUsNotifyUrl();
        payInfo.cpOrderNumber = cpOrderNumber;
        payInfo.orderAmount = orderAmount;
        payInfo.productDesc = productDesc;
        payInfo.productName = productName;
        payInfo.roleId = roleInfo.getRoleID();
        payInfo.roleName = roleInfo.getRoleName();
        payInfo.serverName = roleInfo.getServerName();
        return payInfo;
    }
}
