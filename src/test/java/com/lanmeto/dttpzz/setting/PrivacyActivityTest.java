package com.lanmeto.dttpzz.setting;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import com.lanmeto.dttpzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    @Test
    public void opensAndLoadsTheGivenUrl() {
        PrivacyActivity.url = "http://app.example/privacy.html";
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);
        WebView webView = activity.findViewById(R.id.privacyTv);
        assertEquals("http://app.example/privacy.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
