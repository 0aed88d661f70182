/*
 * Application lifecycle entry points of the aggregate SDK; each except onCreate receives a
 * Context, and configuration changes carry the new Configuration.
 */
package com.welbelix.fusionsdk.inf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 聚合SDK的Application生命周期
 */
public interface IFusionApplication {
    void onCreate(Application application);

    void attachBaseContext(Context context);

    void onConfigurationChanged(Context context, Configuration newConfig);

    void onTerminate(Context context);
}
