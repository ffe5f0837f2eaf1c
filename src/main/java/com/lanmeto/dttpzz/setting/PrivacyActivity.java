/*
 * Shows the page at the static url field in a WebView with JavaScript turned off, and swaps in a
 * built-in no-connection HTML page when the main page fails to load. A timer started in
 * onPageStarted and cancelled in onPageFinished only writes a log line if five seconds pass first.
 * It neither stops nor replaces the page. onCreate loads whatever url holds when the screen is
 * created.
 */
package com.lanmeto.dttpzz.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.dttpzz.R;

import java.util.Timer;
import java.util.TimerTask;

public class PrivacyActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; because it is static, the last value assigned before creation is the
     * one loaded.
     */
    public static String url;
    private WebView webView;

    /**
     * Delay in milliseconds before the timeout log: 5 * 1000 = 5000 ms.
     */
    private long timeout = 5 * 1000;
    /**
     * Holds the timer from the latest page start; onPageFinished cancels whichever timer is stored
     * here.
     */
    private Timer timer;
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        webView=findViewById(R.id.privacyTv);

        WebSettings webSeting = webView.getSettings();
        webSeting.setJavaScriptEnabled(false);
        webSeting.setAllowFileAccess(true);
        // Clearing the cache, disk files included, means the page is fetched again and not served
        // from an old cached copy.
        webView.clearCache(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                Log.d("testTimeout", "onPageStarted...........");

                super.onPageStarted(view, url, favicon);



                // A new Timer is made on each page start. When it fires, it only logs and cancels
                // itself, not a newer page's timer; loading is not stopped.
                final Timer pageTimer = new Timer();
                timer = pageTimer;

                TimerTask task = new TimerTask() {

                    @Override

                    public void run() {

                        Log.d("testTimeout", "timeout...........");

                        pageTimer.cancel();

                        pageTimer.purge();

                    }

                };

                // The task first runs after timeout ms and is scheduled to repeat every 1 ms, but
                // that first run cancels pageTimer, so each timer logs at most once.
                timer.schedule(task, timeout, 1);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {

                super.onReceivedError(view, req, rerr);

                // This overload is called for subresources as well as the main page. Only an
                // error of the main page replaces the view with the local no-connection page.
                if (req.isForMainFrame()) {
                    loadLocal();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("testTimeout", "onPageFinished+++++++++++++++++++++++++");

                Log.d("testTimeout", "+++++++++++++++++++++++++" + webView.getProgress());

                // Cancels the most recently stored timer; cancelling a timer that already fired
                // and cancelled itself has no further effect.
                timer.cancel();

                timer.purge();
            }
        });

        webView.loadUrl(url);
    }

    private void loadLocal() {
        String html ="<!DOCTYPE html>\n" +
                "<html>\n" +
                "\t<head>\n" +
                "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                "\t\n" +
                "\t<title>没有网络连接！</title>\n" +
                "\t\n" +
                " <center><h2 style=\"font-size: 24px;\">  没有网络连接！</h2><br></center>\n" +
                "</html>";
        // The page is passed inline with loadData, so it needs no network; the UTF-8 charset in
        // both the MIME type and the meta tag keeps its text readable.
        webView.loadData(html,"text/html; charset=UTF-8",null);
    }

}
