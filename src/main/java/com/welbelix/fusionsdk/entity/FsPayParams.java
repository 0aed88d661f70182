/*
 * Mutable bean the game fills before calling pay. Each field has a plain getter and setter and
 * nothing is checked, so unset fields stay 0 or null.
 */
package com.welbelix.fusionsdk.entity;

/**
 * 游戏下单参数，金额单位为分
 */
public class FsPayParams {
    /**
     * GameActivity, for example, sets 600 here, a time-based cpOrderId, goodsId gem60 and an
     * exchangeGoldRate of 10.
     */
    private long payMoneyLong;
    private String cpOrderId;
    private String goodsId;
    private String goodsName;
    private String goodsDesc;
    private String cpExt;
    /**
     * An int, unlike the long amount; it is 0 when never set.
     */
    private int exchangeGoldRate;

    public long getPayMoneyLong() {
        return payMoneyLong;
    }

    public void setPayMoneyLong(long payMoneyLong) {
        this.payMoneyLong = payMoneyLong;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getCpExt() {
        return cpExt;
    }

    public void setCpExt(String cpExt) {
        this.cpExt = cpExt;
    }

    public int getExchangeGoldRate() {
        return exchangeGoldRate;
    }

    public void setExchangeGoldRate(int exchangeGoldRate) {
        this.exchangeGoldRate = exchangeGoldRate;
    }
}
