// Stand-in for the ByteDance CSJ (穿山甲) ad SDK, which can't be had here. It serves no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
