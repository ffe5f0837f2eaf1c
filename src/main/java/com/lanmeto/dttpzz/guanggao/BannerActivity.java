package com.lanmeto.dttpzz.guanggao;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.qq.e.ads.banner2.UnifiedBannerView;

/**
 * Base of the screens with a banner: the banner place (R.id.banner_container) goes under the
 * screen's own layout while ads are on and the user hasn't paid.
 */
public class BannerActivity extends AppCompatActivity {
    private static final String GDT_BANNER_ID = "YOUR_GDT_BANNER_ID";
    private static final String CSJ_BANNER_ID = "YOUR_CSJ_BANNER_ID";
    /**
     * 此界面可以执行更新广告操作: the banner is asked for again each time the screen comes back.
     */
    protected boolean isChangeAd = false;
    private UnifiedBannerView gdtBanner;

    /**
     * Runs after the subclass's whole onCreate, so screens that call setContentView after
     * super.onCreate have their layout in place too.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initBaner();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isChangeAd) {
            initBaner();
        }
    }

    /**
     * Adds the banner place if missing and asks the SDK named by Publicdata.adtype for a banner.
     */
    protected void initBaner() {
        if (Publicdata.isPayNoadvertisement || !(Publicdata.isShowAd || Publicdata.isShowMyAd)) {
            return;
        }
        FrameLayout bannerContainer = (FrameLayout) findViewById(R.id.banner_container);
        if (bannerContainer == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content.getChildCount() == 0) {
                return;
            }
            // The screen's layout above, the banner place below it.
            View screen = content.getChildAt(0);
            content.removeView(screen);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(screen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            bannerContainer = new FrameLayout(this);
            bannerContainer.setId(R.id.banner_container);
            column.addView(bannerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            content.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        destroyGdtBanner();
        bannerContainer.removeAllViews();
        if (Publicdata.adtype.equals("gdt")) {
            gdtBanner = new UnifiedBannerView(this, GDT_BANNER_ID, error -> Log.e("guanggao", "gdt banner: " + error.getErrorMsg()));
            bannerContainer.addView(gdtBanner);
            gdtBanner.loadAD();
        } else if (Publicdata.adtype.equals("csj")) {
            AdSlot adSlot = new AdSlot.Builder().setCodeId(CSJ_BANNER_ID).build();
            TTAdManagerHolder.get().createAdNative(this).loadBannerExpressAd(adSlot, (code, message) -> Log.e("guanggao", "csj banner: " + message));
        }
    }

    /**
     * Removes the banner and its place. Safe with none, twice, and off the main thread (OkHttp
     * callbacks call it).
     */
    protected void closeBanner() {
        runOnUiThread(() -> {
            destroyGdtBanner();
            View bannerContainer = findViewById(R.id.banner_container);
            if (bannerContainer != null) {
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            }
        });
    }

    private void destroyGdtBanner() {
        if (gdtBanner != null) {
            gdtBanner.destroy();
            gdtBanner = null;
        }
    }

    @Override
    protected void onDestroy() {
        destroyGdtBanner();
        super.onDestroy();
    }
}
