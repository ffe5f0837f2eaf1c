/*
 * A bottom-anchored, full-width message dialog with a title, a scrollable message and two buttons.
 * Each button only calls its listener method, so the caller decides when to dismiss. Setters
 * change both the stored field and the visible view immediately, so they work before or after
 * show(). setMessage and setHtmlMessage write into the same TextView and each sets its own
 * movement method.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.lanmeto.dttpzz.R;

/**
 * 消息提示框。按钮只通知监听者，关闭由调用者决定。
 */
public class MessageShowDialog extends Dialog {

    /**
     * Defaults: button one is cancel and button two is confirm; all four strings are pushed to the
     * views in the constructor.
     */
    private String title = "提示";
    private String message = "";
    private String button1Name = "取消";
    private String button2Name = "确定";

    /**
     * With no listener set, button clicks do nothing.
     */
    private OnMessageShowDialogListener mOnMessageShowDialogListener = null;//对话框事件监听接口

    public MessageShowDialog(Context context) {
        super(context, R.style.mydialog_style);
        // Must run before setContentView or the framework rejects the feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        this.setContentView(R.layout.message_dialog);// 设置布局
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams p = window.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕分辨率
        // 底部显示，宽度充满屏幕
        p.gravity = Gravity.BOTTOM;
        // Full screen width combined with bottom gravity makes the dialog a bottom sheet.
        p.width = d.widthPixels;
        this.getWindow().setAttributes(p);

        ((TextView) findViewById(R.id.message_title)).setText(title);
        TextView messageText = (TextView) findViewById(R.id.message_text);
        // Starts empty until setMessage or setHtmlMessage is called.
        messageText.setText(message);
        // 长文字可滚动
        messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
        ((Button) findViewById(R.id.message_bt1)).setText(button1Name);
        ((Button) findViewById(R.id.message_bt2)).setText(button2Name);

        // Neither button dismisses the dialog.
        findViewById(R.id.message_bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageShowDialogListener != null) {
                    mOnMessageShowDialogListener.onButton1Click();
                }
            }
        });

        findViewById(R.id.message_bt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageShowDialogListener != null) {
                    mOnMessageShowDialogListener.onButton2Click();
                }
            }
        });
    }

    /**
     * 设置提示框事件
     * @param l 新的事件绑定
     */
    public void setMessageShowDialogListener(OnMessageShowDialogListener l) {
        this.mOnMessageShowDialogListener = l;
    }

    public interface OnMessageShowDialogListener {
        //当按钮一按下时
        public void onButton1Click();

        //当按钮二按下时
        public void onButton2Click();
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.message_title)).setText(title);
    }

    /**
     * Switches back to scrolling, which replaces the link handling set by setHtmlMessage.
     */
    public void setMessage(String message) {
        this.message = message;
        TextView messageText = (TextView) findViewById(R.id.message_text);
        messageText.setText(message);
        messageText.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * 设置HTML格式的消息，链接可点击，长文字可滚动
     */
    public void setHtmlMessage(String htmlMessage) {
        // Stores the raw HTML, not the rendered text.
        this.message = htmlMessage;
        TextView messageText = (TextView) findViewById(R.id.message_text);
        // Legacy mode separates block elements such as paragraphs with blank lines.
        messageText.setText(HtmlCompat.fromHtml(htmlMessage, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // LinkMovementMethod 同时可滚动
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 设置弹框按钮一的名字
     * @param button1Name 弹框按钮一的名字
     */
    public void setButton1Name(String button1Name) {
        // Takes effect right away, even while the dialog is showing.
        this.button1Name = button1Name;
        ((Button) findViewById(R.id.message_bt1)).setText(button1Name);
    }

    /**
     * 设置弹框按钮二的名字
     * @param button2Name 弹框按钮二的名字
     */
    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
        ((Button) findViewById(R.id.message_bt2)).setText(button2Name);
    }
}
