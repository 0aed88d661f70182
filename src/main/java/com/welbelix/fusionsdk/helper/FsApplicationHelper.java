/*
 * Bridges the host Application's lifecycle into the fusion SDK. attachBaseContext must run first:
 * it loads the fusion config, then uses the configured SDK name to load and instantiate a channel
 * proxy listener by reflection. onCreate creates the main-thread handler, builds the SDK adapter,
 * starts third-party components and crash reporting, and then forwards to the proxy. Configuration
 * changes and termination reach the proxy only when one was created. The reflectInvokeFs methods
 * go the other way, calling the fusion SDK application's fs-prefixed methods by name through
 * MkUtil.reflectInvoke.
 */
package com.welbelix.fusionsdk.helper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welbelix.fusionsdk.FusionSDK;
import com.welbelix.fusionsdk.baseadapter.AdapterManager;
import com.welbelix.fusionsdk.inf.IApplicationListener;
import com.welbelix.fusionsdk.inf.IFusionApplication;
import com.welbelix.fusionsdk.util.DeviceUtils;
import com.welbelix.fusionsdk.util.MkLog;
import com.welbelix.fusionsdk.util.MkUtil;
import com.welbelix.fusionsdk.util.ThirdComponentsUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Locale;
import java.util.UUID;

/**
 * 仅仅 用于桥接Application生命周期函数
 * 初始化SDK和三方插件SDK
 */
public class FsApplicationHelper implements IFusionApplication {

    /**
     * Handler bound to the main looper; it stays null until onCreate runs, so anything posting to
     * it must run after the Application is created.
     */
    public static Handler FsHandler;

    /**
     * Channel proxy chosen in attachBaseContext; it stays null when the SDK name is null or the
     * proxy class cannot be loaded or built, and each forwarding method then does nothing.
     */
    private IApplicationListener sdkAppListener = null;
    private static FsApplicationHelper instance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static FsApplicationHelper getInstance() {
        if (instance == null) {
            instance = new FsApplicationHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(Application application) {
        // sdkAppListener is set in attachBaseContext, which Android calls before onCreate, so the
        // proxy is already known when onProxyCreate is forwarded after the handler, adapter and
        // components are set up.
        FsHandler = new Handler(Looper.getMainLooper());
        initSdkAdapter(application);
        initComponents(application);

        //调用真实SDK application
        if (sdkAppListener != null) {
            sdkAppListener.onProxyCreate(application);
        }
    }

    /**
     * 设置可点击文本，点击后打开对应链接
     */
    private static void setSpanString(final Application application, SpannableString spannableString, final String content, int start, int end) {
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(content);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(it);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void attachBaseContext(Context context) {
        // The config must load first, because initSdkProxyApplication reads the SDK name from
        // FusionConfigParamsHelper to pick the proxy class.
        initFusionConfig(context);

        sdkAppListener = initSdkProxyApplication();

        //调用真实SDK Application
        if (sdkAppListener != null) {
            sdkAppListener.onProxyAttachBaseContext(context);
        }
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {

        //调用真实SDK application
        if (sdkAppListener != null) {
            // Only the new configuration is forwarded; the context argument is not passed on.
            sdkAppListener.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate(Context context) {

        //调用真实SDK application
        if (sdkAppListener != null) {
            sdkAppListener.onTerminate();
        }
    }

    private static void initFusionConfig(Context context) {
        FusionConfigParamsHelper.getInstance().setFusionConfig(context);
    }

    private static void initSdkAdapter(Context context) {
        // On any exception the error is logged and FusionSDK's _adapter keeps whatever value it
        // had, so Application startup continues.
        try {
            //初始化SDK实际适配器
            FusionSDK.getInstance()._adapter = AdapterManager.initAdapter(context);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }

    }

    private static void initComponents(Context context) {
        // Both steps share one try block, so if initThirdComponents throws, initBugly is skipped
        // and only the log records it.
        try {
            //初始化三方组件
            initThirdComponents(context, FusionConfigParamsHelper.getInstance().getSDKName());
            //初始化崩溃插件
            initBugly(context);
        } catch (Exception e) {
            MkLog.e(e.getMessage(), e);
        }

    }

    // 初始化各个主流SDK AND 三方组件
    private static void initThirdComponents(final Context context, final String sdkName) {
        ThirdComponentsUtil.getInstance().init4Application(context, sdkName);
    }

    /**
     * 初始化bugly
     *
     * @param context 上下文
     */
    private static void initBugly(Context context) {
        // All three values come from the fusion config through getSDKParam; only the app key is
        // required.
        String appID = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_appkey");
        String isDebugMode = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_debugmode");
        String channelTag = FusionConfigParamsHelper.getInstance().getSDKParam("mk_bugly_channeltag");

        // Debug mode is on only for the text "true" in any letter case: "TRUE" gives true, while
        // null, "1" or "yes" give false. Locale.US keeps the lowercasing the same on every device
        // locale.
        boolean isDebug = isDebugMode != null && isDebugMode.toLowerCase(Locale.US).equals("true");

        // A null or empty app key skips Bugly entirely and leaves the init-success flag unset.
        if (TextUtils.isEmpty(appID)) {
            MkLog.d("AppID为空 不进行BuglySDK初始化 ");
            return;
        }
        // 四个参数 上下文 appid 是否调试模式   用户策略
        if (TextUtils.isEmpty(channelTag)) {
            // Without a channel tag, the SDK name is reported as the channel.
            channelTag = FusionConfigParamsHelper.getInstance().getSDKName();
        }
        if (!TextUtils.isEmpty(appID)) {
            CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
            userStrategy.setAppChannel(channelTag);  //设置渠道
            userStrategy.setAppVersion(DeviceUtils.getAppVersionName(context));  //App的版本
            userStrategy.setAppPackageName(context.getPackageName());  //App的包名
            // A new random UUID is used as the device ID on each call, so the ID differs from one
            // process start to the next.
            userStrategy.setDeviceID(String.valueOf(UUID.randomUUID()));
            CrashReport.initCrashReport(context, appID, isDebug, userStrategy);

            // The success flag is set only after initCrashReport returns; an exception there
            // propagates to the catch in initComponents and leaves the flag unset.
            UsLocalSaveHelper.getInstance().setBuglyInitSuccess(true);

            MkLog.d("BuglySDK 初始化成功 ");
        }
    }

    /**
     * Builds the proxy class name from the SDK name, lower-cased with the root locale. Example:
     * SDK name "Demo" gives "com.welbelix.fusionsdk.adapter.SDKdemoApplication". A null result means
     * no lifecycle forwarding.
     */
    private static IApplicationListener initSdkProxyApplication() {
        final String sdkName = FusionConfigParamsHelper.getInstance().getSDKName();
        String proxyAppName = null;
        if (sdkName != null && sdkName.length() >= 0) {
            proxyAppName = "com.welbelix.fusionsdk.adapter.SDK" + sdkName.toLowerCase(Locale.ROOT) + "Application";
        } else {
            return null;
        }
        try {
            // A missing class returns null without logging; instantiation and access failures are
            // logged and then also return null.
            Class<?> proxyAppClass = Class.forName(proxyAppName);
            // newInstance needs an accessible no-argument constructor. The cast throws
            // ClassCastException, which is not caught here, if the class does not implement
            // IApplicationListener.
            return (IApplicationListener) proxyAppClass.newInstance();

        } catch (ClassNotFoundException e) {

        } catch (InstantiationException e) {
            MkLog.e(e.getMessage(), e);
            MkLog.e("创建" + proxyAppName + "失败");
        } catch (IllegalAccessException e) {
            MkLog.e(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 反射调用Fusion SDK Application onCreate方法
     */
    public void reflectInvokeFsOnCreate() {
        MkUtil.reflectInvoke("com.welbelix.fusionsdk.FusionSDKApplication", "fsOnCreate", new Object[0]);
    }

    /**
     * 反射调用Fusion SDK Application attachBaseContext方法
     */
    public void reflectInvokeFsAttachBaseContext(Application application, Context base) {

        // Either null argument logs and returns before anything is stored or invoked.
        if (application == null) {
            MkLog.e("reflectInvokeFsAttachBaseContext, application is null");
            return;
        }

        if (base == null) {
            MkLog.e("reflectInvokeFsAttachBaseContext, base is null");
            return;
        }

        // The application is saved in UsLocalSaveHelper before fsAttachBaseContext is invoked.
        UsLocalSaveHelper.getInstance().setFsApplication(application);
        MkUtil.reflectInvoke("com.welbelix.fusionsdk.FusionSDKApplication", "fsAttachBaseContext", new Object[]{base});

    }

    /**
     * 反射调用Fusion SDK Application onConfigurationChanged方法
     */
    public void reflectInvokeFsOnConfigurationChanged(Configuration newConfig) {
        // A null configuration is logged and not forwarded.
        if (newConfig == null) {
            MkLog.e("reflectInvokeFsOnConfigurationChanged, newConfig is null");
            return;
        }
        MkUtil.reflectInvoke("com.welbelix.fusionsdk.FusionSDKApplication", "fsOnConfigurationChanged", new Object[]{newConfig});
    }

    /**
     * 反射调用Fusion SDK Application onTerminate方法
     */
    public void reflectInvokeFsOnTerminate() {
        MkUtil.reflectInvoke("com.welbelix.fusionsdk.FusionSDKApplication", "fsOnTerminate", new Object[0]);
    }
}
