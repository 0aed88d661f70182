/*
 * Application lifecycle hooks a channel SDK implements so a proxy can forward create, base-context
 * attach, configuration change and terminate.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 渠道SDK的Application代理
 */
public interface IApplicationListener {
    void onProxyCreate(Application application);

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onTerminate();
}
