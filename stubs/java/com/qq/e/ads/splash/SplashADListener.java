// Stand-in for the Tencent GDT (广点通) ad SDK, which can't be had here. It serves no ad.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onNoAD(AdError error);

    void onADDismissed();
}
