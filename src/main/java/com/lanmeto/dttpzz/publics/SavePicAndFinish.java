package com.lanmeto.dttpzz.publics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanmeto.dttpzz.Publicdata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 保存图片并关闭页面: saves the bitmap into the cache folder (huancun) under a progress dialog, then
 * returns its "path" to the caller of the activity and finishes it, or, with isNoFinish, hands the
 * path to the OnFinishListener.
 */
public class SavePicAndFinish {
    public static final int PNG = 111;
    public static final int JPEG = 222;

    private final Context context;
    private final Bitmap bitmap;
    private final int type;
    /** true: keep the activity open and hand the path to the listener */
    public boolean isNoFinish = false;
    private OnFinishListener mOnFinishListener;
    private ProgressDialog progressDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param type 111 saves a PNG, 222 a JPEG
     */
    public SavePicAndFinish(Context context, Bitmap bitmap, int type) {
        this.context = context;
        this.bitmap = bitmap;
        this.type = type;
    }

    public void setOnFinishListener(OnFinishListener l) {
        this.mOnFinishListener = l;
    }

    public void startSave() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在保存...");
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                final String path = save();
                // The result is handled on the main thread, after a listener set right after
                // startSave.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishSave(path);
                    }
                });
            }
        }.start();
    }

    /** The saved file's path, null when it could not be written. */
    private String save() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File dir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = context.getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getPath() + Publicdata.HUAUN_CUN);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + (type == PNG ? ".png" : ".jpg"));
        try {
            OutputStream out = new FileOutputStream(file);
            boolean ok = bitmap.compress(type == PNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return ok ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    private void finishSave(String path) {
        progressDialog.dismiss();
        if (path == null) {
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
        }
        if (isNoFinish) {
            if (path != null && mOnFinishListener != null) {
                mOnFinishListener.onViewFinishInit(path);
            }
            return;
        }
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        // "path" is always there; null tells the caller nothing was saved.
        intent.putExtra("path", path);
        activity.setResult(path != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    public interface OnFinishListener {
        void onViewFinishInit(String path);
    }
}
