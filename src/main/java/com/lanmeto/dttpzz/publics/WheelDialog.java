/*
 * Shows a bottom-anchored, full-width dialog with a title, a message, two buttons and a wheel
 * picker. Each button reports the wheel's selected index to the listener and leaves dismissing to
 * it. Each setter stores the value and updates its view at once.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.publics.WheelView.WheelView;

import java.util.List;

public class WheelDialog extends Dialog {
    private String title = "提示";
    private String button1Name = "取消";
    private String button2Name = "确定";
    /**
     * Defaults that the constructor writes into the views until the setters replace them.
     */
    private String message = "hi";
    private OnWheelDialogListener mOnWheelDialogListener = null;

    private List<String> datas;

    private WheelView wheelView;

    public WheelDialog(Context context) {
        super(context, R.style.mydialog_style);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wheelselect_dialog);

        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        getWindow().setAttributes(wl);

        ((TextView) findViewById(R.id.wheelselect_title)).setText(title);
        ((TextView) findViewById(R.id.wheelselect_message)).setText(message);
        ((TextView) findViewById(R.id.wheelselect_bt1)).setText(button1Name);
        ((TextView) findViewById(R.id.wheelselect_bt2)).setText(button2Name);


        findViewById(R.id.wheelselect_bt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWheelDialogListener != null) {
                    // wheelView is assigned only in setDatas, so a tap before setDatas has been
                    // called fails here.
                    mOnWheelDialogListener.onButton1Click(wheelView.getSelectItem());
                }
            }
        });
        findViewById(R.id.wheelselect_bt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnWheelDialogListener != null) {
                    mOnWheelDialogListener.onButton2Click(wheelView.getSelectItem());
                }
            }
        });




    }

    public void setOnWheelDialogListener(OnWheelDialogListener onWheelDialogListener) {
        this.mOnWheelDialogListener = onWheelDialogListener;
    }

    /**
     * Overloads Dialog.setTitle for a String and targets the layout's title view, because the
     * window title is turned off.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView) findViewById(R.id.wheelselect_title)).setText(title);
    }

    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
        ((TextView) findViewById(R.id.wheelselect_bt1)).setText(button1Name);
    }

    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
        ((TextView) findViewById(R.id.wheelselect_bt2)).setText(button2Name);
    }

    public void setMessage(String message) {
        this.message = message;
        ((TextView) findViewById(R.id.wheelselect_message)).setText(message);
    }
    /**
     * Sets the font size to 3.125% of the screen height, for example 60 px on a 1920-pixel-tall
     * screen. The item-select callback is empty, so the selection is read only when a button is
     * tapped. Calling this again rebuilds the same wheel with new data.
     */
    public void setDatas(List datas,int showCount,String selectTip,int selectIndex){
        this.datas = datas;
        wheelView = findViewById(R.id.wheelselect_wv);
        wheelView.lists(datas)
                .fontSize((int) ((float) getContext().getResources().getDisplayMetrics().heightPixels * 0.03125f))
                .showCount(showCount)
                .selectTip(selectTip)
                .select(selectIndex).listener(new WheelView.OnWheelViewItemSelectListener() {
            @Override
            public void onItemSelect(int position) {

            }
        }).build();
    }


    public interface OnWheelDialogListener {
        void onButton1Click(int position);

        void onButton2Click(int position);
    }
}
