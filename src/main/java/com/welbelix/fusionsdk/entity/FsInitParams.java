/*
 * showErrTip defaults to false, and UsLocalSaveHelper.isShowErrTip also gives false while no
 * params are stored.
 */
package com.welbelix.fusionsdk.entity;

/**
 * 游戏初始化时传入的参数
 */
public class FsInitParams {
    /**
     * 接口调用出错时是否toast提示
     */
    private boolean showErrTip;

    public boolean isShowErrTip() {
        return showErrTip;
    }

    public void setShowErrTip(boolean showErrTip) {
        this.showErrTip = showErrTip;
    }
}
