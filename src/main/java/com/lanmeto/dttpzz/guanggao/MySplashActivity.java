/*
 * A main-thread Handler posts one finish Runnable 3000 ms after creation. onDestroy removes it, so
 * tapping 跳过 first leaves no pending call.
 */
package com.lanmeto.dttpzz.guanggao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.dttpzz.R;

/**
 * The app's own splash (Publicdata.isShowMyAd): closes on 跳过 or by itself after 3 seconds.
 */
public class MySplashActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so onDestroy can remove this same instance.
     */
    private final Runnable close = this::finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysplash);
        findViewById(R.id.tiaoguo).setOnClickListener(v -> finish());
        handler.postDelayed(close, 3000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(close);
        super.onDestroy();
    }
}
