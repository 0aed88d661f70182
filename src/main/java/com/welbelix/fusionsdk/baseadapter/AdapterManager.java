/*
 * Creates the channel adapter by reflection from the configured sdk_name. It logs and returns null
 * when the name is empty or when the class cannot be made.
 */
package com.welbelix.fusionsdk.baseadapter;

import android.content.Context;

import com.welbelix.fusionsdk.helper.FusionConfigParamsHelper;
import com.welbelix.fusionsdk.util.MkLog;

import java.util.Locale;

/**
 * 按配置的SDK名创建渠道适配器，例如"vivo"对应com.welbelix.fusionsdk.adapter.SDKvivoAdapter
 */
public class AdapterManager {

    public static IAdapter initAdapter(Context context) {
        String sdkName = FusionConfigParamsHelper.getInstance().getSDKName();
        if (sdkName == null || sdkName.isEmpty()) {
            MkLog.e("SDK名为空, 无法创建适配器");
            return null;
        }
        // Locale.ROOT keeps the lowercasing independent of the device language, so a name VIVO
        // still gives SDKvivoAdapter.
        String adapterName = "com.welbelix.fusionsdk.adapter.SDK" + sdkName.toLowerCase(Locale.ROOT) + "Adapter";
        try {
            // The class needs a public no-argument constructor; a missing class, a failed
            // construction or a class that is not an IAdapter all end in the catch.
            return (IAdapter) Class.forName(adapterName).newInstance();
        } catch (Exception e) {
            MkLog.e("创建" + adapterName + "失败", e);
            return null;
        }
    }
}
