/*
 * Immutable holder of the channel user's id, name and token; BaseAdapter builds it from the
 * accountID, accountName and token entries of the channel login detail.
 */
package com.welbelix.fusionsdk.entity;

/**
 * 渠道登录成功后的渠道用户信息
 */
public class ChannelUserInfo {
    private final String userID;
    private final String userName;
    private final String token;

    public ChannelUserInfo(String userID, String userName, String token) {
        this.userID = userID;
        this.userName = userName;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
