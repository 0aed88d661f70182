/*
 * Builds a role from a submitGameData metric and JSON text. dataType is the metric's 1-based
 * position in METRICS, or 0 when the metric is not listed. The JSON fills the other fields, and
 * text that fails to parse leaves them at their defaults. A role made with the default constructor
 * has empty strings and zeros.
 */
package com.welbelix.fusionsdk.entity;

import org.json.JSONObject;

/**
 * 游戏角色信息，由submitGameData的metric和json生成
 */
public class GameRoleInfo {
    /**
     * metric与dataType的对应：选服1、创建角色2、进入游戏3、角色升级4、退出游戏5
     */
    private static final String[] METRICS = {"selectServer", "createRole", "enterGame", "levelUp", "exitGame"};

    private int dataType;
    private String roleID = "";
    private int roleLevel;
    private String roleName = "";
    private int serverID;
    private String serverName = "";
    private String vipLevel = "";
    private String coinNum = "";
    private String familyName = "";
    private String rolePower = "";

    public static GameRoleInfo getInstance(String metric, String json) {
        GameRoleInfo info = new GameRoleInfo();
        // The loop does not stop on a match, but the entries are distinct, so at most one matches;
        // enterGame at index 2 gives dataType 3.
        for (int i = 0; i < METRICS.length; i++) {
            if (METRICS[i].equals(metric)) {
                info.dataType = i + 1;
            }
        }
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            return info;
        }
        // optString gives an empty string and optInt gives 0 for a missing key, so the string
        // fields are never null.
        info.roleID = obj.optString("roleID");
        info.roleLevel = obj.optInt("roleLevel");
        info.roleName = obj.optString("roleName");
        info.serverID = obj.optInt("serverID");
        info.serverName = obj.optString("serverName");
        info.vipLevel = obj.optString("vipLevel");
        info.coinNum = obj.optString("coinNum");
        info.familyName = obj.optString("familyName");
        info.rolePower = obj.optString("rolePower");
        return info;
    }

    /**
     * True when any of roleID, roleName or serverName is empty; GameActivity's role r100, Hero on
     * S1 gives false.
     */
    public boolean getParamsIsEmpty() {
        return roleID.isEmpty() || roleName.isEmpty() || serverName.isEmpty();
    }

    public int getDataType() {
        return dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getCoinNum() {
        return coinNum;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getRolePower() {
        return rolePower;
    }
}
