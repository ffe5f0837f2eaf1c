/*
 * Checks PaynoatActivity's pay and restore buttons against WeChat.testPaid. Unpaid, each tap shows
 * its own toast, nothing is stored and the screen stays open. Paid, the pay tap writes
 * isPayNoadvertisement as true to the "userInfo" preferences and to Publicdata, then closes the
 * screen.
 */
package com.lanmeto.dttpzz.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.tencent.mm.opensdk.WeChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Remove ads through the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaynoatActivityTest {

    @After
    public void reset() {
        // Both flags are static and outlive the test, so they are cleared for the next one.
        WeChat.testPaid = false;
        Publicdata.isPayNoadvertisement = false;
    }

    private SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void unpaidTellsTheUserAndStoresNothing() {
        PaynoatActivity activity = Robolectric.setupActivity(PaynoatActivity.class);

        activity.findViewById(R.id.paynoat_pay).performClick();
        assertEquals("打赏未完成，广告未去除", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.paynoat_restore).performClick();
        assertEquals("微信登录未成功，未找到打赏记录", ShadowToast.getTextOfLatestToast());

        // contains() rather than getBoolean proves no key was written at all, not even false.
        assertFalse(userInfo().contains("isPayNoadvertisement"));
        assertFalse(Publicdata.isPayNoadvertisement);
        // A failed payment leaves the screen open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void paidRemovesTheAdsAndCloses() {
        WeChat.testPaid = true;
        PaynoatActivity activity = Robolectric.setupActivity(PaynoatActivity.class);

        activity.findViewById(R.id.paynoat_pay).performClick();

        assertTrue(userInfo().getBoolean("isPayNoadvertisement", false));
        assertTrue(Publicdata.isPayNoadvertisement);
        assertTrue(activity.isFinishing());
    }
}
