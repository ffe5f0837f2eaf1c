/*
 * An image-grid dialog for choosing a text bubble. It reads an array of TextBubble from the asset
 * bubble.json with Gson, decodes each entry's image asset into a Bitmap and hands the list to
 * ImagelistDialog. A tap at grid position i is mapped back to textBubbleList.get(i), so the bitmap
 * list must stay in the same order as the JSON array. Both listener callbacks are forwarded only
 * when a listener has been set.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanmeto.dttpzz.model.TextBubble;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文字气泡图选择对话框
 */
public class TextBubbleSelectDialog extends ImagelistDialog {
    private final Context context;
    private OnSelectTextBubbleListener mOnSelectTextBubbleListener;
    private List<TextBubble> textBubbleList;

    public void setOnSelectTextBubbleListener(OnSelectTextBubbleListener l){
        this.mOnSelectTextBubbleListener=l;
    }

    public TextBubbleSelectDialog(Context context) {
        super(context, 2,GridLayoutType);

        this.context=context;

        Gson gson=new Gson();
        TextBubble[] bubbles=null;
        // Try-with-resources closes the reader. If the asset cannot be read, bubbles stays null
        // and only a stack trace is printed.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("bubble.json"))) {
            bubbles = gson.fromJson(reader,TextBubble[].class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Arrays.asList gives a fixed-size list backed by the array, so its indices match the JSON
        // order.
        textBubbleList= Arrays.asList(bubbles);
        List<Bitmap> list=new ArrayList<>();
        // One unreadable image asset ends the whole loop, so setBitmaps is skipped and a toast is
        // shown instead of a partial list.
        try {
            for(int i=0;i<textBubbleList.size();i++){
                try (InputStream in = context.getAssets().open(textBubbleList.get(i).getImageName())) {
                    // BitmapFactory.decodeStream returns null for data it cannot decode. That null
                    // is still added, which keeps the positions aligned with textBubbleList.
                    list.add(BitmapFactory.decodeStream(in));
                }
            }
            setBitmaps(list);
        } catch (IOException e) {
            Toast.makeText(context,"获取图失败",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        this.setOnImagelistDialogListener(new OnImagelistDialogListener() {
            @Override
            public void selectBitmap(Bitmap bitmap,int i) {
                if(mOnSelectTextBubbleListener!=null){
                    mOnSelectTextBubbleListener.selectTextBubble(textBubbleList.get(i));
                }
            }

            @Override
            public void onButtonCancel() {
                if(mOnSelectTextBubbleListener!=null){
                    mOnSelectTextBubbleListener.onButtonCancel();
                }
            }
        });
    }

    /**
     * Both overrides only delegate to ImagelistDialog.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setButtonCancelName(String buttonCancelName) {
        super.setButtonCancelName(buttonCancelName);
    }

    public interface OnSelectTextBubbleListener {
        public void selectTextBubble(TextBubble textBubble);

        void onButtonCancel();
    }
}
