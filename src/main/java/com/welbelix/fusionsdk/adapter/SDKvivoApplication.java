/*
 * Initializes the vivo union SDK when the application process is created, using the app_id and
 * is_debug config params. It marks privacy as agreed before calling init. It also registers a
 * missed-order handler that receives orders found by queryMissOrderResult and reports their
 * transaction numbers back to vivo as complete. The remaining Application lifecycle hooks have
 * empty bodies.
 */
package com.welbelix.fusionsdk.adapter;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.welbelix.fusionsdk.adapter.utils.VivoHelper;
import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.inf.IApplicationListener;
import com.welbelix.fusionsdk.util.MkLog;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

public class SDKvivoApplication implements IApplicationListener {
    private String appId;
    private String cpId;
    private String appKey;

    @Override
    public void onProxyCreate(Application application) {
        appId= FusionConfigParamsHelper.getInstance().getSDKParam("app_id");
        cpId=FusionConfigParamsHelper.getInstance().getSDKParam("cp_id");
        appKey= FusionConfigParamsHelper.getInstance().getSDKParam("app_key");
        String debugFlag = FusionConfigParamsHelper.getInstance().getSDKParam("is_debug");
        // parseBoolean returns true only for "true" in any letter case, so a missing or other
        // value turns debug mode off.
        boolean isDebug  = Boolean.parseBoolean(debugFlag);

        VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
        Log.d("vivo123","初始化");
        // Privacy consent must be given before VivoUnionSDK.init, matching the order used in the
        // adapter.
        VivoUnionSDK.onPrivacyAgreed(application.getApplicationContext());
        VivoUnionSDK.init(application, appId, isDebug, vivoConfigInfo);
        VivoUnionSDK.registerMissOrderEventHandler(application, new MissOrderEventHandler() {
            @Override
            public void process(List orderResultInfos) {
                MkLog.d("registerOrderResultEventHandler: orderResultInfos = " + orderResultInfos);
                checkOrder(orderResultInfos);
            }
        });


    }

    public void checkOrder(List<OrderResultInfo> list){
        // A null or empty list returns early, so nothing is reported to vivo.
        if (list==null||list.isEmpty()){
            return;
        }
        List<String> orderList = new ArrayList<>();
        // With isSucc set to true, every transaction number goes into orderList and is reported in
        // a single batch call at the end.
        boolean isSucc = true;
        for(int i=0;i<list.size();i++){
            if(isSucc) {
                orderList.add(list.get(i).getTransNo());
            }else {
                sendProp(list.get(i));
            }
        }
        VivoHelper.reportOrderComplete(orderList);
    }

    /**
     * Reports one order at a time through VivoHelper with a true flag, unlike the batch call in
     * checkOrder.
     */
    private void sendProp(OrderResultInfo info) {
        //发放道具成功：
        boolean isSucc = true;
        if (isSucc) {
            VivoHelper.reportOrderComplete(info.getTransNo(), true);
        }
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTerminate() {

    }
}
