/*
 * Builds the whole dialog in its constructor: a bottom sheet with a preview swatch, three bars and
 * two buttons. The bars' shared listener copies all three progress values into red/green/blue and
 * repaints the preview. The buttons and the realtime callback report those fields to the single
 * listener. setColor moves the bars from code, and the fromUser flag keeps that from reaching the
 * realtime callback. Neither button dismisses the dialog.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.dttpzz.R;

/**
 * 颜色选择对话框：红、绿、蓝三个滑条，各0-255。按钮只通知监听者，关闭由调用者决定。
 */
public class ColorSelectDialog extends Dialog {
    /**
     * The title and button defaults are written into the views in the constructor; the setters
     * below update both the field and the view.
     */
    private String title = "提示";
    private String button1Name = "取消";
    private String button2Name = "确定";
    private boolean isRealTimeSelect = true;//拖动时实时回调
    /**
     * The current colour starts black and follows the bars after each change.
     */
    private int red = 0, green = 0, blue = 0;

    private final SeekBar redBar, greenBar, blueBar;
    private final View preview;

    private OnColorSelectDialogListener mOnColorSelectDialogListener = null;

    public ColorSelectDialog(Context context) {
        super(context, R.style.mydialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full-screen flag on the dialog's own window, set before the content is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.colorselect_dialog);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        // Full screen width together with bottom gravity makes the dialog a sheet along the bottom
        // edge.
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(wl);

        ((TextView) findViewById(R.id.colorselect_title)).setText(title);
        ((Button) findViewById(R.id.colorselect_bt1)).setText(button1Name);
        ((Button) findViewById(R.id.colorselect_bt2)).setText(button2Name);
        preview = findViewById(R.id.colorselect_preview);
        redBar = findViewById(R.id.colorselect_red);
        greenBar = findViewById(R.id.colorselect_green);
        blueBar = findViewById(R.id.colorselect_blue);

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // All three bars are read instead of only the one that moved, so the same listener
                // can serve all three.
                red = redBar.getProgress();
                green = greenBar.getProgress();
                blue = blueBar.getProgress();
                preview.setBackgroundColor(Color.rgb(red, green, blue));
                // 只有用户拖动才实时回调，setColor不回调
                if (fromUser && isRealTimeSelect && mOnColorSelectDialogListener != null) {
                    mOnColorSelectDialogListener.realTimeSelectColor(red, green, blue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redBar.setOnSeekBarChangeListener(barListener);
        greenBar.setOnSeekBarChangeListener(barListener);
        blueBar.setOnSeekBarChangeListener(barListener);
        // Shows the starting black before any bar has moved.
        preview.setBackgroundColor(Color.rgb(red, green, blue));

        findViewById(R.id.colorselect_bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectDialogListener != null) {
                    // Reports the current fields; whether to dismiss is left to the listener.
                    mOnColorSelectDialogListener.onButton1Click(red, green, blue);
                }
            }
        });
        findViewById(R.id.colorselect_bt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnColorSelectDialogListener != null) {
                    mOnColorSelectDialogListener.onButton2Click(red, green, blue);
                }
            }
        });
    }

    public void setOnColorSelectDialogListener(OnColorSelectDialogListener l) {
        this.mOnColorSelectDialogListener = l;
    }

    /**
     * Checked on each drag, so it takes effect from the next bar change.
     */
    public void setRealTimeSelect(boolean isRealTimeSelect) {
        this.isRealTimeSelect = isRealTimeSelect;
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.colorselect_title)).setText(title);
    }

    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
        ((Button) findViewById(R.id.colorselect_bt1)).setText(button1Name);
    }

    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
        ((Button) findViewById(R.id.colorselect_bt2)).setText(button2Name);
    }

    /**
     * 设置当前颜色，各分量0-255
     */
    public void setColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        // Each setProgress that changes a bar fires the listener with fromUser false, which
        // re-reads the bars and repaints without a realtime callback.
        redBar.setProgress(red);
        greenBar.setProgress(green);
        blueBar.setProgress(blue);
        // Repaints even when no bar moved, so the preview matches the requested colour.
        preview.setBackgroundColor(Color.rgb(red, green, blue));
    }

    /**
     * Receives the colour as three 0-255 parts, not a packed int.
     */
    public interface OnColorSelectDialogListener {
        void onButton1Click(int red, int green, int blue);

        void onButton2Click(int red, int green, int blue);

        //拖动时实时回调（setRealTimeSelect(true)时）
        void realTimeSelectColor(int red, int green, int blue);
    }
}
