/*
 * init starts the CSJ SDK with the app id only on its first call, guarded by a static flag; get
 * returns the SDK's manager.
 */
package com.lanmeto.dttpzz.guanggao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲(CSJ)SDK: started once by init, however often App calls it.
 */
public class TTAdManagerHolder {
    private static boolean sInit = false;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, new TTAdConfig.Builder().appId("YOUR_CSJ_APP_ID").build());
            sInit = true;
        }
    }
}
