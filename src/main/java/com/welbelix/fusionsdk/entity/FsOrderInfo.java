/*
 * Reads the server's order map once, at construction; both values are fixed after that.
 */
package com.welbelix.fusionsdk.entity;

import java.util.Map;

/**
 * 聚合服务器下单结果
 */
public class FsOrderInfo {
    private final long payMoneyLong;
    private final String usNotifyUrl;

    public FsOrderInfo(Map<String, Object> orderMap) {
        // A missing or non-numeric amount makes Long.parseLong throw NumberFormatException, and a
        // missing notify_url is stored as the text null.
        payMoneyLong = Long.parseLong(String.valueOf(orderMap.get("amount")));
        usNotifyUrl = String.valueOf(orderMap.get("notify_url"));
    }

    public long getPayMoneyLong() {
        return payMoneyLong;
    }

    public String getUsNotifyUrl() {
        return usNotifyUrl;
    }
}
