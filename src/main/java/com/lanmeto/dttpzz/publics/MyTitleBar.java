/*
 * A title bar that inflates a title and one right-hand button into itself, with the title-bar
 * background colour. The setters look the views up each time they are called.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.dttpzz.R;

/**
 * 标题栏：标题文字和右侧一个按钮
 */
public class MyTitleBar extends LinearLayout {

    public MyTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the child ids can be found on it.
        LayoutInflater.from(context).inflate(R.layout.mytitlebar, this, true);
        setBackgroundResource(R.color.titlebar_background);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.mytitlebar_title)).setText(title);
    }

    /**
     * 设置按钮文字，""时不显示按钮
     */
    public void setBttonName(String name) {
        Button button = findViewById(R.id.mytitlebar_bt);
        button.setText(name);
        // An empty string hides the button; null would throw on isEmpty.
        button.setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
