/*
 * Checks that tapping radioButton1 on GifSettingActivity stores 1 as ZhiLiang, both in the
 * "Setting" shared preferences and in the static Publicdata.ZhiLiang.
 */
package com.lanmeto.dttpzz.setting;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.RadioButton;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifSettingActivityTest {
    @After
    public void resetPublicdata() {
        // The static outlives the test, so it goes back to 2 and other tests do not start from 1.
        Publicdata.ZhiLiang = 2;
    }

    @Test
    public void choosingASizeStoresIt() {
        GifSettingActivity activity = Robolectric.setupActivity(GifSettingActivity.class);
        ((RadioButton) activity.findViewById(R.id.radioButton1)).performClick();
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("Setting", Context.MODE_PRIVATE).getInt("ZhiLiang", -1));
        assertEquals(1, Publicdata.ZhiLiang);
    }
}
