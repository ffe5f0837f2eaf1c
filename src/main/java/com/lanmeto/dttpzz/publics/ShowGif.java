/*
 * Decodes a GIF file on a worker thread into an AnimationDrawable and plays it in an ImageView,
 * with a wait dialog shown meanwhile. The class is itself a Handler, so the worker posts a result
 * code with sendEmptyMessage and handleMessage runs on the Looper thread the object was created
 * on, where it touches the views. gifList is shared between the two threads: the worker fills it
 * before sending SUCCESS, and handleMessage reads it only on SUCCESS. Each call to show() opens a
 * new ProgressDialog and starts a new thread.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * GIF显示类
 */
public class ShowGif extends Handler {
    private Context context;
    private ImageView imageView_gif=null;
    private ProgressDialog progressDialog;
    private String gifPath = null;
    /**
     * These message codes are sent by the worker and matched in handleMessage.
     */
    private int SUCCESS=10;//读取gif图片成功
    private int FAIL1=11;//该图片不是GIF格式
    private int FAIL2=12;//图片打开错误
    private AnimationDrawable gifList=null;

    public ShowGif(Context context, String gifPath, ImageView imageView_gif) {
        this.context = context;
        this.gifPath = gifPath;
        this.imageView_gif=imageView_gif;
    }

    public void show(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("请等待...");
        progressDialog.show();

        new Thread(){
            @Override
            public void run() {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(gifPath);
                } catch (FileNotFoundException e) {
                    sendEmptyMessage(FAIL2);
                }

                // A null stream means the file could not be opened.
                if (in != null) {
                    GifImage gifImage=new GifImage();
                    // The branches below map the result: 0 means decoded, 1 means not a GIF, and
                    // any other value counts as an open error.
                    int err =gifImage.read(in);

                    if(err==0){
                        GifImage.GifFrame[] gifFrame = gifImage.getFrames();
                        gifList =new AnimationDrawable();
                        for(int i=0;i<gifFrame.length;i++){
                            // Each frame's bitmap becomes one animation frame, and the frame's
                            // delay is used as its duration in milliseconds.
                            gifList.addFrame(new BitmapDrawable(context.getResources(),gifFrame[i].image),gifFrame[i].delay);
                        }
                        // Passing false makes the animation loop instead of stopping after the
                        // last frame.
                        gifList.setOneShot(false); //是否只播放一次
                        sendEmptyMessage(SUCCESS);
                    }else if(err ==1){
                        sendEmptyMessage(FAIL1);
                    }else{
                        sendEmptyMessage(FAIL2);
                    }
                } else {
                    sendEmptyMessage(FAIL2);
                }
            }
        }.start();
    }

    @Override
    public void handleMessage(Message msg) {
        // Every recognised code dismisses the wait dialog, and each failure also shows a long
        // toast.
        if(msg.what==SUCCESS){
            imageView_gif.setImageDrawable(gifList);
            gifList.start();
            progressDialog.dismiss();
        }else if(msg.what==FAIL1){
            Toast.makeText(context,"该图片不是gif格式",Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }else if(msg.what==FAIL2){
            Toast.makeText(context,"图片不存在",Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }
    }

}
