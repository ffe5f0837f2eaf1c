/*
 * Drives PrivacyActivity's WebView through Robolectric. It checks that the static
 * PrivacyActivity.url is the page loaded and that each page start logs exactly one timeout under
 * the tag "testTimeout". It also checks that a failed subresource does not replace the page
 * through loadData.
 */
package com.lanmeto.dttpzz.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmeto.dttpzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    @Test
    public void opensAndLoadsTheGivenUrl() {
        // The static url must be set before setup, because the activity reads it while it is being
        // created.
        PrivacyActivity.url = "http://app.example/privacy.html";
        PrivacyActivity activity = Robolectric.setupActivity(PrivacyActivity.class);
        WebView webView = activity.findViewById(R.id.privacyTv);
        assertEquals("http://app.example/privacy.html", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void eachPageStartTimesOutOnce() throws Exception {
        PrivacyActivity.url = "http://app.example/privacy.html";
        WebView webView = Robolectric.setupActivity(PrivacyActivity.class).findViewById(R.id.privacyTv);
        WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
        // a second page starts before the first finishes, as the no-connection page does
        client.onPageStarted(webView, PrivacyActivity.url, null);
        client.onPageStarted(webView, "about:blank", null);
        // Waits up to 10 s, polling every 50 ms, until two timeouts have been logged.
        long end = System.currentTimeMillis() + 10000;
        while (timeouts() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The extra 300 ms gives any third timeout the chance to appear, so the count of exactly 2
        // is meaningful.
        Thread.sleep(300);
        assertEquals(2, timeouts());
    }

    private static long timeouts() {
        // Counts only messages starting with "timeout", so other lines under the same tag are
        // ignored.
        return ShadowLog.getLogsForTag("testTimeout").stream().filter(item -> item.msg.startsWith("timeout")).count();
    }

    @Test
    public void aFailedPictureKeepsThePage() {
        PrivacyActivity.url = "http://app.example/privacy.html";
        WebView webView = Robolectric.setupActivity(PrivacyActivity.class).findViewById(R.id.privacyTv);
        // The request reports isForMainFrame false, like an image on the page rather than the page
        // itself.
        WebResourceRequest picture = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://app.example/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError notFound = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "not found"; }
        };
        Shadows.shadowOf(webView).getWebViewClient().onReceivedError(webView, picture, notFound);
        // No data loaded means the client did not swap the page for an error page over a missing
        // picture.
        assertNull(Shadows.shadowOf(webView).getLastLoadData());
    }
}
