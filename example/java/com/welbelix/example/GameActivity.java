/*
 * Runs one scripted session through FusionSDK, driven by listener callbacks. onCreate calls init,
 * init success calls login, and login success calls enterGameAndBuy, which submits role data and
 * then pays. Either pay result calls finishTutorialAndExit, which tracks an event and calls exit.
 * An init or login failure only prints, so the session stops there.
 */
package com.welbelix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.entity.FsInitParams;
import com.welbelix.fusionsdk.entity.FsPayParams;
import com.welbelix.fusionsdk.listener.FusionSDKListener;

/** The game's one screen: init, login, enter the game, buy once, finish the tutorial, exit. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FusionSDK.getInstance().init(this, new FsInitParams(), new FusionSDKListener() {
            public void onInitSuccess() {
                System.out.println("[game] init success");
                FusionSDK.getInstance().login(GameActivity.this);
            }
            public void onInitFailed(int type, int code, String msg) {
                System.out.println("[game] init failed type=" + type + " code=" + code + " msg=" + msg);
            }
            public void onLoginSuccess(long accountID, String token) {
                System.out.println("[game] login success account=" + accountID);
                enterGameAndBuy();
            }
            public void onLoginFailed(int code, String msg) {
                System.out.println("[game] login failed code=" + code + " msg=" + msg);
            }
            public void onLogout() {
                System.out.println("[game] logout");
            }
            public void onPaySuccess() {
                System.out.println("[game] pay success");
                finishTutorialAndExit();
            }
            public void onPayFailed(int code, String msg) {
                System.out.println("[game] pay failed code=" + code + " msg=" + msg);
                // A failed payment takes the same path as a successful one, so the session reaches
                // exit either way.
                finishTutorialAndExit();
            }
        });
    }

    private void enterGameAndBuy() {
        // The JSON uses the key names GameRoleInfo.getInstance reads, and enterGame is third in
        // its metric table, which gives dataType 3.
        FusionSDK.getInstance().submitGameData(this, "enterGame", "{\"roleID\":\"r100\",\"roleName\":\"Hero\","
                + "\"roleLevel\":1,\"serverID\":1,\"serverName\":\"S1\",\"vipLevel\":\"0\",\"coinNum\":\"0\","
                + "\"familyName\":\"\",\"rolePower\":\"10\"}");
        FsPayParams pay = new FsPayParams();
        pay.setPayMoneyLong(600);
        // The current time in milliseconds makes repeated runs send different order ids.
        pay.setCpOrderId("cp" + System.currentTimeMillis());
        pay.setGoodsId("gem60");
        pay.setGoodsName("60 gems");
        pay.setGoodsDesc("a pouch of 60 gems");
        pay.setCpExt("tutorial");
        pay.setExchangeGoldRate(10);
        FusionSDK.getInstance().pay(this, pay);
    }

    private void finishTutorialAndExit() {
        FusionSDK.getInstance().trackEvent(this, "finish_tutorial", "{\"actionStatus\":\"1\",\"code\":0,\"actionMsg\":\"ok\"}");
        FusionSDK.getInstance().exit(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base class runs, so the SDK sees every result this activity
        // receives.
        FusionSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FusionSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
