/*
 * Screen with two ways to remove ads: pay a tip, or restore an earlier one. Either button, when
 * its WeChat call returns true, runs payNoadvertisement, which saves the flag and closes the
 * screen. On false, a toast explains what failed and the screen stays open.
 */
package com.lanmeto.dttpzz.wxapi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.tencent.mm.opensdk.WeChat;

/**
 * 打赏去广告: tip through WeChat pay, or sign in with WeChat to restore an earlier tip.
 */
public class PaynoatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paynoat);

        findViewById(R.id.paynoat_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler calls pay() directly and uses its boolean result in this same
                // method.
                if (WeChat.pay()) {
                    payNoadvertisement();
                } else {
                    Toast.makeText(PaynoatActivity.this, "打赏未完成，广告未去除", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.paynoat_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeChat.restore()) {
                    payNoadvertisement();
                } else {
                    Toast.makeText(PaynoatActivity.this, "微信登录未成功，未找到打赏记录", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stores the paid flag that MainActivity reads at start, sets the in-memory flag that the
     * screens' onResume read, and closes.
     */
    private void payNoadvertisement() {
        SharedPreferences fsPay = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = fsPay.edit();
        editor.putBoolean("isPayNoadvertisement", true);
        // commit writes to disk before it returns, so the flag survives a process that ends right
        // after finish().
        editor.commit();
        // The stored flag is read only at start, so the static is set too for the screens already
        // open.
        Publicdata.isPayNoadvertisement = true;
        Toast.makeText(this, "广告已去除，感谢您的支持！", Toast.LENGTH_LONG).show();
        finish();
    }
}
