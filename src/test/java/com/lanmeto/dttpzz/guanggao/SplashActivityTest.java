/*
 * Checks that both splash screens finish by themselves. SplashActivity is run once for each ad
 * network value of Publicdata.adtype, and MySplashActivity is run on its timer. The @After step
 * restores adtype to "csj".
 */
package com.lanmeto.dttpzz.guanggao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmeto.dttpzz.Publicdata;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** Both splashes close by themselves; the ad SDKs serve no ad. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @After
    public void resetPublicdata() {
        Publicdata.adtype = "csj";
    }

    @Test
    public void sdkSplashClosesWithNoAd() {
        for (String adtype : new String[]{"gdt", "csj"}) {
            Publicdata.adtype = adtype;
            SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
            ShadowLooper.idleMainLooper();
            // The adtype is used as the failure message, so a failure names the network whose
            // splash stayed open.
            assertTrue(adtype, activity.isFinishing());
        }
    }

    @Test
    public void mySplashClosesAfterThreeSeconds() {
        MySplashActivity activity = Robolectric.setupActivity(MySplashActivity.class);
        // Still open after 2 s and finishing after 3 s, so the timer fires after 2 s and by 3 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }
}
