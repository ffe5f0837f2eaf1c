/*
 * Shows a full-width dialog docked at the bottom of the screen, with a title, an edit field and
 * two buttons. Each button hands the edit field's current text to a listener. The constructor
 * builds the window and applies the default strings. Each setter afterwards stores its value and
 * writes it into the matching view. The click handlers do not close the dialog; closing is left to
 * whoever handles the callbacks.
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
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.dttpzz.R;

/**
 * 输入文字提示框
 */
public class TextInputDialog extends Dialog {

    private EditText mEditText;
    private String title = "提示";
    private String button1Name = "取消";
    private String button2Name = "确定";
    /**
     * This initial text for the edit field is applied only in the constructor. Use setTextForEdit
     * to change it later.
     */
    private String text="";

    private OnTextInputDialogListener mOnTextInputDialogListener = null;//对话框事件监听接口

    public TextInputDialog(Context context) {
        super(context, R.style.mydialog_style);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        // All later findViewById calls depend on this layout holding the imput_* ids.
        this.setContentView(R.layout.imput_dialog);// 设置布局
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_dialog_animation);
        // 获取窗口属性
        WindowManager.LayoutParams p = window.getAttributes();
        // 设置窗口宽度为充满全屏
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕分辨率
        // 设置底部显示
        p.gravity = Gravity.BOTTOM;
        // A bottom gravity plus the full screen pixel width makes the dialog span the bottom edge.
        p.width = d.widthPixels;
        this.getWindow().setAttributes(p);

        ((TextView)findViewById(R.id.imput_title)).setText(title);
        // The click handlers read the text through this field when the click happens, so whichever
        // EditText the field holds at that moment is the one reported.
        mEditText=(EditText)findViewById(R.id.imput_edit);
        mEditText.setText(text);
        ((Button)findViewById(R.id.imput_bt1)).setText(button1Name);
        ((Button)findViewById(R.id.imput_bt2)).setText(button2Name);

        ((Button)findViewById(R.id.imput_bt1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnTextInputDialogListener !=null){
                    // The text is read at click time, so it includes whatever the user typed since
                    // the dialog opened.
                    mOnTextInputDialogListener.onButton1Click(mEditText.getText().toString());
                }
            }
        });

        ((Button)findViewById(R.id.imput_bt2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnTextInputDialogListener !=null){
                    mOnTextInputDialogListener.onButton2Click(mEditText.getText().toString());
                }
            }
        });
    }

    /**
     * 设置文字提示框事件
     * @param l 新的事件绑定
     */
    public void setTextInputDialogListener(OnTextInputDialogListener l){
        this.mOnTextInputDialogListener =l;
    }

    public interface OnTextInputDialogListener {

        //当按钮一按下时
        public void onButton1Click(String text);

        //当按钮二按下时
        public void onButton2Click(String text);
    }

    /**
     * This writes into the layout's own title view, because the window title bar was removed with
     * FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView)findViewById(R.id.imput_title)).setText(title);
    }

    /**
     * 设置弹框按钮一的名字
     * @param button1Name 弹框按钮一的名字
     */
    public void setButton1Name(String button1Name) {
        this.button1Name = button1Name;
        ((Button)(findViewById(R.id.imput_bt1))).setText(this.button1Name);
    }

    /**
     * 设置弹框按钮二的名字
     * @param button2Name 弹框按钮二的名字
     */
    public void setButton2Name(String button2Name) {
        this.button2Name = button2Name;
        ((Button)(findViewById(R.id.imput_bt2))).setText(this.button2Name);
    }

    /**
     * 设置编辑框的默认文字
     * @param text
     */
    public void setTextForEdit(String text){
        // The text is written to the edit view found by id in the layout, not through mEditText.
        this.text=text;
        ((EditText)(findViewById(R.id.imput_edit))).setText(text);
    }

    public EditText getmEditText() {
        return mEditText;
    }

    /**
     * Replacing the field changes which EditText the buttons read from. The new view is not added
     * to the layout.
     */
    public void setmEditText(EditText mEditText) {
        this.mEditText = mEditText;
    }
}
