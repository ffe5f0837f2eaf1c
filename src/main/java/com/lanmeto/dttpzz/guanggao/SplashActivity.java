package com.lanmeto.dttpzz.guanggao;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.lanmeto.dttpzz.Publicdata;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告 of the SDK named by Publicdata.adtype, started for a result on top of another screen.
 * With no ad, or when the ad ends, it closes and that screen stays.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * true when App starts it for a return from the background, false when MainActivity starts it
     * on a cold start.
     */
    public static boolean isChangeAd = false;
    private static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    private static final String CSJ_SPLASH_ID = "YOUR_CSJ_SPLASH_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        if (Publicdata.adtype.equals("gdt")) {
            new SplashAD(this, GDT_SPLASH_ID, new SplashADListener() {
                @Override
                public void onNoAD(AdError error) {
                    finish();
                }

                @Override
                public void onADDismissed() {
                    finish();
                }
            }, 3000).fetchAndShowIn(container);
        } else if (Publicdata.adtype.equals("csj")) {
            AdSlot adSlot = new AdSlot.Builder().setCodeId(CSJ_SPLASH_ID).build();
            TTAdManagerHolder.get().createAdNative(this).loadSplashAd(adSlot, (code, message) -> finish(), 3000);
        } else {
            finish();
        }
    }
}
