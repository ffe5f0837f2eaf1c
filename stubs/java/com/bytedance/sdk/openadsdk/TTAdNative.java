// Stand-in for the ByteDance CSJ (穿山甲) ad SDK, which can't be had here. It serves no ad.
// Every load reports onError on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    public interface NativeExpressAdListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener {
        void onError(int code, String message);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(20001, "no ad"));
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(20001, "no ad"));
    }
}
