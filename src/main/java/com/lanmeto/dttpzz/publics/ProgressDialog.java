/*
 * A centred, non-cancellable dialog that shows a progress layout with a text line. setTitle is
 * redirected to that text view, so a title set through a plain Dialog reference still appears
 * below the spinner.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmeto.dttpzz.R;

/**
 * 进度对话框：转圈下方显示标题文字，标题随进度更新。默认不可取消。
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.mydialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature was requested before this call, as Dialog requires.
        setContentView(R.layout.progress_dialog);
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // Centred, unlike the bottom-anchored dialogs in this package.
        window.setAttributes(wl);
        // 调用者在完成或失败后才设为可取消
        setCancelable(false);
    }

    /**
     * 标题显示在转圈下方；持有Dialog类型引用的调用者也会走到这里
     */
    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.progress_title)).setText(title);
    }
}
