/*
 * Shows one animated image picked from a path passed in the launching intent, with its file size,
 * and lets the user delete it, share it, go on to a captioning screen, or make a half-size copy.
 * Halving runs in two stages: a worker thread decodes every frame into the shared bitmaps and
 * delayTimes lists and reports through handler. Message 0 then hands both lists to GifMaker, which
 * writes the new file. On success the activity switches path to the new file and redraws through
 * initAndShow. Message 1 reports failure and closes the screen, and message 2 pushes the shared
 * log text into the progress dialog.
 */
package com.lanmeto.dttpzz.imageview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.jiawenzi.GudingJiawenziActivity;
import com.lanmeto.dttpzz.jiawenzi.JiawenziActivity;
import com.lanmeto.dttpzz.publics.GifImage;
import com.lanmeto.dttpzz.publics.ListDialog;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.ShowGif;
import com.lanmeto.dttpzz.publics.gifMakerWithThread.GifMaker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ImageShowActivity extends BannerActivity {
    /**
     * Filled from the intent extra in onCreate and replaced by the output path after a successful
     * halving, so delete, share and captioning then act on the new file.
     */
    private String path = null;
    private Context context;
    private ImageView imageView_gif;
    TextView showgif_size;
    /**
     * Stays null until the halving button is pressed, so leaving via back or the 退出 button marks
     * the grid as changed only when a copy may have been written.
     */
    private ProgressDialog jindudialog = null;
    /**
     * Filled in step with bitmaps, one delay per kept frame, so index i of both lists describes
     * the same frame.
     */
    private ArrayList<Integer> delayTimes;
    private List<Bitmap> bitmaps;
    /**
     * Written by the decoding thread and read on the main thread when message 2 arrives, so the
     * dialog shows whatever text was set last.
     */
    private String log = "";
    /**
     * Picks the third button's role: true makes it a plain exit, false makes it open the
     * caption-mode choice. onDestroy resets it to false.
     */
    public static boolean isTuichu = false;//是否退出程序

    /**
     * The path travels as the "path" extra that onCreate reads back. The request code lets the
     * caller tell this screen's result apart.
     */
    public static void startActivity(Activity mContext, String path, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(mContext, ImageShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        intent.putExtras(bundle);
        mContext.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//全局禁止转屏
        setContentView(R.layout.activity_image_show);
        super.onCreate(savedInstanceState);
        // Cleared on every launch; only a delete, or an exit after halving was started, sets it
        // back to true.
        ImageGridActivity.isChange = false;
        context = this;
        Button shanchu = findViewById(R.id.showgif_button_shanchu);
        Button fenxiang = findViewById(R.id.showgif_button_fenxiang);
        Button tuichu = findViewById(R.id.showgif_button_tuichu);
        Button suoxiao = findViewById(R.id.showgif_button_suoxiao);
        imageView_gif = findViewById(R.id.showgif_imageview);
        showgif_size = findViewById(R.id.showgif_size);
        TextView showgif_path = findViewById(R.id.showgif_path);
        // The label only describes where files are kept, with one folder layout for Android 10 and
        // later and another before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            showgif_path.setText("图片保存位置：" + "Pictures/动态图片制作/");
        } else {
            showgif_path.setText("图片保存位置：" + "动态图片制作/图片/");
        }
        if (isTuichu) {
            tuichu.setText("退出");
        } else {
            tuichu.setText("添加字幕");
        }
        //删除
        shanchu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second exists check after delete decides success, so a delete that leaves
                // the file in place is reported as failure.
                File file = new File(path);
                if (file.exists()) {
                    file.delete();//删除当前文件
                    if (!file.exists()) {
                        Toast.makeText(ImageShowActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        // Asks the media scanner to recheck the removed path so gallery apps drop
                        // the entry.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.parse("file://" + path));
                        sendBroadcast(scanIntent);// 系统内容更新
                        ImageGridActivity.isChange = true;
                        finish();
                    } else {
                        Toast.makeText(ImageShowActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ImageShowActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //分享
        fenxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemShare(path);
            }
        });
        //添加字幕
        tuichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTuichu) {
                    if (jindudialog != null) {
                        ImageGridActivity.isChange = true;
                    }
                    finish();
                } else {
                    // Row 0 opens the fixed-caption editor and row 1 the changing-caption editor;
                    // both get the current path through static fields set before the launch.
                    final ListDialog listDialog = new ListDialog(ImageShowActivity.this, ListDialog.LinearLayoutType, 0);
                    listDialog.setTitle("请选择添加模式");
                    listDialog.setButtonCancelName("取消");
                    List<String> list = new ArrayList<>();
                    list.add("添加固定的字幕");
                    list.add("添加变化的字幕");
                    listDialog.setDatas(list);
                    listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
                        @Override
                        public void onListDialogSelect(int id) {
                            if (id == 0) {
                                GudingJiawenziActivity.bz = 1;
                                GudingJiawenziActivity.gifFromPath = path;
                                Intent intent = new Intent();
                                intent.setClass(ImageShowActivity.this, GudingJiawenziActivity.class);
                                startActivityForResult(intent, 0);// 启动 Activity
                            } else if (id == 1) {
                                JiawenziActivity.bz = 1;
                                JiawenziActivity.gifFromPath = path;
                                Intent intent = new Intent();
                                intent.setClass(ImageShowActivity.this, JiawenziActivity.class);
                                startActivityForResult(intent, 0);// 启动 Activity
                            }
                            listDialog.dismiss();
                        }

                        @Override
                        public void onButtonCancel() {
                            listDialog.dismiss();
                        }
                    });
                    listDialog.show();
                }
            }
        });
        //缩小
        suoxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startYasuo();
            }
        });
        //获取参数
        Bundle bundle = this.getIntent().getExtras();
        path = bundle.getString("path");
        initAndShow();
    }

    //圆形进度条    handler   提示进度
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                makeGifWithThread();
            } else if (msg.what == 1) {
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "运行内存不足，压缩失败", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 2) {
                jindudialog.setTitle(log);
            }
        }
    };

    /**
     * Needs path already set; a missing read permission or an empty path closes the screen instead
     * of drawing.
     */
    private void initAndShow() {
        //判断权限
        boolean quanxian = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 先验证手机是否是6.0以上版本
            if (ContextCompat.checkSelfPermission(ImageShowActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                quanxian = false;
                Toast.makeText(ImageShowActivity.this, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
            }
        }
        if (quanxian) {
            //显示图片
            if (path == null || path.equals("")) {
                Toast.makeText(this, "找不到图片了！", Toast.LENGTH_LONG).show();
                finish();
            } else {
                ShowGif showGif = new ShowGif(ImageShowActivity.this, path, imageView_gif);
                showGif.show();
                //显示动图大小
                File dfile = new File(path);
                long size = dfile.length();
                float sizeBytes = (float) size;
                // Rounds to two decimals: 1,234,567 bytes is 1.1774 MB, times 100 is 117.74,
                // rounded to 118, then divided by 100 to show 1.18 M.
                float scaled = sizeBytes / 1024 / 1024 * 100;
                float rounded = Math.round(scaled);
                float sizeMb = rounded / 100;
                showgif_size.setText("图片大小：" + sizeMb + " M");
            }
        } else {
            finish();
        }
    }

    //调用系统分享
    private void systemShare(String f) {
        Intent intent = new Intent(Intent.ACTION_SEND);  //发送多媒体分享
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //第二个参数为 应用的包名 后加 .fileprovider
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(f));
        } else {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            imageUri = Uri.fromFile(new File(f));
        }
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);  //添加文件路径
        intent.setType("image/*");
        final Intent chooserIntent = Intent.createChooser(intent, "分享图片");
        // resolveActivity is checked on the plain send intent; if no app can take an image, a
        // toast is shown instead of the chooser.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooserIntent);
        } else {
            Toast.makeText(this, "您的系统不支持分享！请到手机相册或文件管理查看和分享！", Toast.LENGTH_LONG).show();
        }
    }

    //压缩图片
    private void startYasuo() {
        // A new dialog is made on each press, and its non-null value then also signals that a
        // halving was started.
        jindudialog = new ProgressDialog(context);
        jindudialog.setTitle("请等待...");
        jindudialog.show();
        getBitmapsAndDelayTimes();
    }

    /**
     * Runs off the main thread because decoding and scaling every frame can be slow. Any exception
     * or OutOfMemoryError becomes message 1.
     */
    private void getBitmapsAndDelayTimes() {
        Thread getBitmapsAndDelayTimesThread = new Thread() {
            @Override
            public void run() {
                try {
                    FileInputStream fileInputStream = new FileInputStream(path);
                    GifImage gifImage = new GifImage();
                    int results = gifImage.read(fileInputStream);
                    // Only a read result of 0 goes on to frame extraction; 1 and every other value
                    // take the failure path.
                    if (results == 0) {
                        // Throws away lists left from an earlier run before new ones are built, so
                        // frames from two runs never mix.
                        if (bitmaps != null) {
                            bitmaps.clear();
                            bitmaps = null;
                        }
                        if (delayTimes != null) {
                            delayTimes.clear();
                            delayTimes = null;
                        }

                        bitmaps = new ArrayList<>();
                        delayTimes = new ArrayList<>();

                        GifImage.GifFrame[] gifFrames = gifImage.getFrames();
                        // The source rectangle for every frame is taken from frame 0's width and
                        // height.
                        int width = gifFrames[0].image.getWidth();
                        int height = gifFrames[0].image.getHeight();
                        int gifFramesLength = gifFrames.length;
                        for (int i = 0; i < gifFramesLength; i++) {
                            Bitmap bitmap = gifFrames[i].image;
                            if (bitmap != null) {
                                Matrix matrix = new Matrix();
                                // Halves both sides, so a 400×300 frame comes out 200×150, about a
                                // quarter of the pixels.
                                matrix.postScale(0.5f, 0.5f);
                                Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                // Frames whose image is null are skipped, and the bitmap and its
                                // delay are added together so both lists keep the same length.
                                bitmaps.add(newbitmap);
                                delayTimes.add(gifFrames[i].delay);
                                // i counts from zero, so a 10-frame image shows 进度 0/10 up to 进度
                                // 9/10.
                                log = "进度 " + i + "/" + gifFramesLength;
                                handler.sendEmptyMessage(2);
                            }
                        }
                        // Sent once after the loop, so encoding starts only when every frame is in
                        // the lists.
                        handler.sendEmptyMessage(0);
                    } else if (results == 1) {
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (FileNotFoundException e) {
                    handler.sendEmptyMessage(1);
                } catch (OutOfMemoryError x) {
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        getBitmapsAndDelayTimesThread.start();
    }

    /**
     * Must run after message 0, when bitmaps and delayTimes are fully built; it reads both lists
     * without null checks.
     */
    private void makeGifWithThread() {
        Log.e("makeGIF", "bitmaps.size() = " + bitmaps.size());

        GifMaker gifMaker = new GifMaker(this, Executors.newFixedThreadPool(17));
        gifMaker.makeGifInThread(bitmaps, delayTimes, new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed(String path) {
                File file = new File(path);
                if (file.exists()) {
                    jindudialog.setCancelable(true);
                    jindudialog.dismiss();
                    Toast.makeText(context, "成功!", Toast.LENGTH_LONG).show();
                    //通知相册更新
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scanIntent.setData(Uri.parse("file://" + path));
                    sendBroadcast(scanIntent);// 系统内容更新
                    // Later presses of delete, share or captioning use the new file, and
                    // initAndShow redraws it and its size.
                    ImageShowActivity.this.path = path;
                    initAndShow();
                } else {
                    jindudialog.dismiss();
                    Toast.makeText(context, "失败!", Toast.LENGTH_LONG).show();
                }
                // Both lists are emptied and dropped whether or not the output file exists, so the
                // next run starts from nothing.
                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
                if (delayTimes != null) {
                    delayTimes.clear();
                    delayTimes = null;
                }
            }

            @Override
            public void onMakeProgress(String progress) {
                log = "进度 " + progress;
                jindudialog.setTitle(log);
            }

            @Override
            public void onMakeError() {
                // On an encoding error the lists are released and the screen closes, just like a
                // decoding failure.
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "出错了", Toast.LENGTH_LONG).show();
                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
                if (delayTimes != null) {
                    delayTimes.clear();
                    delayTimes = null;
                }
                finish();
            }
        });
    }

    /**
     * Only the back key is handled here; every other key goes through the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // Closes on the key's down event. Both down and up return false without calling super, so
        // the default back handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            if (jindudialog != null) {
                ImageGridActivity.isChange = true;
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Resetting the static flag means the next launch shows 添加字幕 unless a caller sets it to
        // true again first.
        super.onDestroy();
        isTuichu = false;
        System.gc();
    }
}
