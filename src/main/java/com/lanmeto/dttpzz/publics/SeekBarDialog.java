/*
 * Shows a full-width dialog docked at the bottom of the screen, holding a MySeekBar, a title, a
 * label with the current number and two buttons, and reports the chosen value through a listener.
 * The constructor builds the window and wires the bar and buttons once, using the field defaults.
 * Each setter afterwards updates both its field and the matching view. The progress field is
 * shared: the bar's callback writes it, and both button handlers read it at click time, so a
 * button reports the last value the bar reported or setProgress stored.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.dttpzz.R;

/**
 * 可调尺寸Dialog，提示Dialog
 */
public class SeekBarDialog extends Dialog {

    /**
     * These three values seed the bar only inside the constructor. Later changes must go through
     * the setters, which also update the bar.
     */
    int progress=0;
    int maxprogress=100;
    int minprogress=0;
    private String title = "提示";
    private String button1Name = "取消";
    private String button2Name = "确定";
    /**
     * When false, dragging still updates the label and the progress field, but the listener hears
     * only the button clicks.
     */
    private boolean isRealTimeChanged=true;//实时产生变化

    private OnSeekBarDialogListener mOnSeekBarDialogListener = null;//对话框事件监听接口

    public SeekBarDialog(Context context) {
        super(context, R.style.mydialog_style);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        this.setContentView(R.layout.seekbar_dialog);// 设置布局
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        // 获取窗口属性
        WindowManager.LayoutParams p = window.getAttributes();
        // 设置窗口宽度为充满全屏
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕分辨率
        // 设置底部显示
        p.gravity = Gravity.BOTTOM;
        // Gravity BOTTOM together with a width equal to the screen's pixel width docks the dialog
        // edge to edge along the bottom.
        p.width = d.widthPixels;
        this.getWindow().setAttributes(p);

        // With the defaults, the bar starts at 0 on a range of 0 to 100.
        final MySeekBar bar= (MySeekBar)findViewById(R.id.seekbardialog_seekBar);
        bar.setMax(maxprogress);
        bar.setMinProgress(minprogress);
        bar.setMyProgress(progress);

        ((TextView)findViewById(R.id.seekbardialog_title)).setText(title);

        final TextView seekbardialog_size=(TextView)findViewById(R.id.seekbardialog_size);
        // Concatenating with an empty string turns the int into text. TextView.setText(int) would
        // treat the number as a string resource id instead.
        seekbardialog_size.setText(""+progress);

        ((Button)findViewById(R.id.seekbardialog_bt1)).setText(button1Name);
        ((Button)findViewById(R.id.seekbardialog_bt2)).setText(button2Name);

        bar.setMySeekBarListener(new MySeekBar.OnMySeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The field is stored before the label update so that a later button click reports
                // this value.
                SeekBarDialog.this.progress=progress;
                seekbardialog_size.setText(""+SeekBarDialog.this.progress);
                // Both conditions are needed: a real-time callback fires only when the flag is on
                // and a listener is set.
                if(isRealTimeChanged&&mOnSeekBarDialogListener!=null){
                    mOnSeekBarDialogListener.onRealTimeProgressChanged(progress);
                }
            }
        });

        ((Button)findViewById(R.id.seekbardialog_bt1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSeekBarDialogListener!=null){
                    mOnSeekBarDialogListener.onButton1Click(progress);
                }
            }
        });

        ((Button)findViewById(R.id.seekbardialog_bt2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSeekBarDialogListener!=null){
                    mOnSeekBarDialogListener.onButton2Click(progress);
                }
            }
        });
    }

    /**
     * 设置SeekBar对话框事件
     * @param l 新的事件绑定
     */
    public void setSeekBarDialogListener(OnSeekBarDialogListener l){
        this.mOnSeekBarDialogListener =l;
    }

    public interface OnSeekBarDialogListener{
        //实时监测SeekBar进度
        public void onRealTimeProgressChanged(int progress);

        //当按钮一按下时
        public void onButton1Click(int progress);

        //当按钮二按下时
        public void onButton2Click(int progress);
    }

    //设置进度条当前位置
    public void setProgress(int progress) {
        // Storing the field directly means the buttons report this value even if the bar never
        // calls back.
        this.progress = progress;
        ((MySeekBar)findViewById(R.id.seekbardialog_seekBar)).setMyProgress(progress);
    }

    //设置进度条最大值
    public void setMaxprogress(int maxprogress) {
        this.maxprogress = maxprogress;
        ((MySeekBar)findViewById(R.id.seekbardialog_seekBar)).setMaxProgress(maxprogress);
    }

    //设置进度条最小值
    public void setMinprogress(int minprogress) {
        // Besides setting the bar's minimum, this writes the new minimum into the number label.
        // The progress field is left as it was.
        this.minprogress = minprogress;
        ((TextView)findViewById(R.id.seekbardialog_size)).setText(""+minprogress);
        ((MySeekBar)findViewById(R.id.seekbardialog_seekBar)).setMinProgress(minprogress);
    }

    public void setTitle(String title) {
        this.title = title;
        ((TextView)findViewById(R.id.seekbardialog_title)).setText(title);
    }

    /**
     * 设置弹框按钮一的名字
     * @param button1Name 弹框按钮一的名字
     */
    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
        ((Button)(findViewById(R.id.seekbardialog_bt1))).setText(this.button1Name);
    }

    /**
     * 设置弹框按钮二的名字
     * @param button2Name 弹框按钮二的名字
     */
    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
        ((Button)(findViewById(R.id.seekbardialog_bt2))).setText(this.button2Name);
    }

    /**
     * 是否实时产生变化
     * @param isRealTimeChanged
     */
    public void setRealTimeChanged(boolean isRealTimeChanged) {
        // The flag is read on every bar change, so it can be toggled while the dialog is showing.
        this.isRealTimeChanged = isRealTimeChanged;
    }
}
