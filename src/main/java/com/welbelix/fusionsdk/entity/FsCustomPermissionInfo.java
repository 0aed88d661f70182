/*
 * Immutable value for one custom permission entry read from the config. The constructor fixes all
 * four values and the getters return them as given, so a null passed in comes back as null.
 */
package com.welbelix.fusionsdk.entity;

/**
 * 配置中的自定义权限：权限名、描述、用途、是否必须
 */
public class FsCustomPermissionInfo {
    private final String per;
    private final String perDesc;
    private final String perEff;
    private final boolean state;

    public FsCustomPermissionInfo(String per, String perDesc, String perEff, boolean state) {
        this.per = per;
        this.perDesc = perDesc;
        this.perEff = perEff;
        this.state = state;
    }

    public String getPer() {
        return per;
    }

    public String getPerDesc() {
        return perDesc;
    }

    public String getPerEff() {
        return perEff;
    }

    public boolean getState() {
        return state;
    }
}
