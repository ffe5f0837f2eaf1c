/*
 * Checks that GifSettingActivity shows its banner container only while Publicdata.isShowAd is on
 * and the user has not paid. It also checks that closeBanner can remove the container when called
 * from a worker thread. The @After step turns both static flags off again, so later tests start
 * with ads off and the user unpaid.
 */
package com.lanmeto.dttpzz.guanggao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.setting.GifSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {
    @After
    public void resetPublicdata() {
        Publicdata.isShowAd = false;
        Publicdata.isPayNoadvertisement = false;
    }

    /** The banner place while ads are on, none for a paid user, closed off the main thread. */
    @Test
    public void bannerPlaceFollowsAdsAndPayment() throws Exception {
        Publicdata.isShowAd = true;
        GifSettingActivity activity = Robolectric.setupActivity(GifSettingActivity.class);
        // Idling lets any banner setup that was posted to the main looper run before the views are
        // checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.banner_container));
        assertNotNull(activity.findViewById(R.id.radioGroupID));

        // MainActivity closes it from an OkHttp callback thread.
        Thread thread = new Thread(() -> activity.closeBanner());
        thread.start();
        // join waits for closeBanner to return. The idle that follows runs whatever it posted to
        // the main thread, and only then is the container expected to be gone.
        thread.join();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.banner_container));

        Publicdata.isPayNoadvertisement = true;
        GifSettingActivity paid = Robolectric.setupActivity(GifSettingActivity.class);
        // No container here even though isShowAd is still true, because payment takes precedence.
        assertNull(paid.findViewById(R.id.banner_container));
    }
}
