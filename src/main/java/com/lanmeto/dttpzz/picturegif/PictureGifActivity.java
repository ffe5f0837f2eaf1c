/*
 * Collects pictures into an ordered list of frames, each with its own display time, shows them in
 * a grid with the selected frame enlarged below, and saves them as an animated GIF. Frames arrive
 * through onActivityResult from the picture selector, from HuihuaActivity and from the crop
 * screen, and an edited frame can either replace the selected one or be appended. The list
 * griditems, the selected index p and the wheel index timeItemSelect are shared by the click
 * handlers, the dialogs and onActivityResult, and each change to the list is followed by
 * notifyDataSetChanged on the adapter that wraps that same list. Saving runs in a fixed order:
 * onClick checks the frame count and permission, getBitmapsAndDelayTimes builds equal-sized frames
 * and millisecond delays on a worker thread, message 0 brings control back to the main thread, and
 * makeGifWithThread hands both lists to GifMaker, whose listener closes the progress dialog and
 * releases them.
 */
package com.lanmeto.dttpzz.picturegif;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.huihua.HuihuaActivity;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.pictureselector.PictureSelector;
import com.lanmeto.dttpzz.pictureselector.config.PictureMimeType;
import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;
import com.lanmeto.dttpzz.pictureselector.tools.SdkVersionUtils;
import com.lanmeto.dttpzz.publics.IO;
import com.lanmeto.dttpzz.publics.ListDialog;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.WheelDialog;
import com.lanmeto.dttpzz.publics.gifMakerWithThread.GifMaker;
import com.lanmeto.dttpzz.publics.imagecrop.ShowPictrueActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 制作动态图活动
 */

public class PictureGifActivity extends BannerActivity implements View.OnClickListener {
    /**
     * Tag for the log lines written for each picture returned by the selector.
     */
    private static final String TAG =  PictureGifActivity.class.getSimpleName();
    /**
     * Buttons routed to onClick, which tells them apart by view id: add a picture, set the time of
     * all frames, save, set the time of the selected frame, remove the selected frame, and edit
     * the selected frame.
     */
    private Button picture_gif_button_tj;
    private Button picture_gif_button_times;
    private Button picture_gif_button_bc;
    private Button picture_gif_button_thetime;
    private Button picture_gif_button_yichu;
    private Button picture_gif_button_huihua;

    /**
     * Preview of the selected frame, always a thumbnail 500 pixels wide, and the label that shows
     * its 1-based number and display time.
     */
    private ImageView picture_gif_imageview;
    private TextView picture_gif_length;

    /**
     * The activity itself, used as the context for dialogs, toasts and the adapter's inflater.
     */
    private Context context = this;
    private GridView gd;
    private MyGridAdapter gridadapter;
    /**
     * Frames in GIF order. The adapter keeps a reference to this same list, so adds, removes and
     * edits made here appear in the grid after notifyDataSetChanged.
     */
    private ArrayList<GridItem> griditems;
    /**
     * Progress text. The worker thread writes it before sending message 2, and the handler copies
     * it into the progress dialog title, so the string passes between threads through this field.
     */
    private String log = "保存中...";
    /**
     * Index of the selected frame in griditems. It is highlighted, previewed, and used by remove,
     * per-frame time, edit and replace. It stays 0 while the list is empty, so those actions check
     * the size first.
     */
    private int p = 0;

    /**
     * Set true just before the picture selector is launched, and set false when its result
     * (request 1) arrives or the activity is destroyed.
     */
    public static  boolean isPictureGifActivity = false;

    private String xiangjiPath = "";

    /**
     * Frames ready for encoding and, at the same index, each frame's delay in milliseconds. Both
     * are rebuilt on every save and dropped once GifMaker reports success or error.
     */
    private ArrayList<Bitmap> bitmaps;
    private ArrayList<Integer> delayTimes;
    private ProgressDialog jindudialog;
    /**
     * Index on the time wheel, where index i means (i + 1) / 10 seconds, so the default 9 gives
     * 1.0 s. New frames take this time, and the confirm button of either time dialog updates it.
     */
    private int timeItemSelect = 9;

    /**
     * The add-picture dialog from the latest pictureSelectDialog call, kept so onActivityResult
     * can close it once a frame exists.
     */
    private  ListDialog listDialog ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏显示
        initPictureGif();
        pictureSelectDialog(0);
        isChangeAd = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, looks up the views, binds the adapter to the empty griditems list and
     * routes every button to onClick.
     */
    private void initPictureGif() {
        setContentView(R.layout.activity_picture_gif);

        picture_gif_button_tj = findViewById(R.id.picture_gif_button_tj);
        picture_gif_button_times = findViewById(R.id.picture_gif_button_times);
        picture_gif_button_bc = findViewById(R.id.picture_gif_button_bc);
        picture_gif_button_thetime = findViewById(R.id.picture_gif_button_thetime);
        picture_gif_button_yichu = findViewById(R.id.picture_gif_button_yichu);
        picture_gif_button_huihua = findViewById(R.id.picture_gif_button_huihua);

        picture_gif_imageview = findViewById(R.id.picture_gif_imageview);
        picture_gif_length = findViewById(R.id.picture_gif_length);
        gd = findViewById(R.id.picture_gif_grid);
        griditems = new ArrayList<>();

        gridadapter = new MyGridAdapter(griditems);
        gd.setAdapter(gridadapter);
        gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the frame that is already selected does nothing.
                if (position != p) {
                    try {
                        // Decoded before the selection moves, so a missing file changes nothing.
                        Bitmap b = decodePicture(griditems.get(position).path);
                        p = position;
                        // The thumbnail is 500 pixels wide, with the height scaled to keep the
                        // aspect: a 1000x750 picture gives 500 / 1000 * 750 = 375.
                        // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the full decoded
                        // bitmap once the thumbnail is made.
                        picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b, 500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                        picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                        // Every frame is reset to the grey background first, and then only the
                        // selected one gets green, so exactly one cell is highlighted.
                        for (int i = 0; i < griditems.size(); i++) {
                            griditems.get(i).color = Color.parseColor("#AA999999");
                            gridadapter.notifyDataSetChanged();
                        }
                        griditems.get(p).color = Color.parseColor("#AA31C27C");
                        gridadapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {

                    } catch (OutOfMemoryError E) {
                        System.gc();
                        Toast.makeText(PictureGifActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        picture_gif_button_tj.setOnClickListener(this);
        picture_gif_button_times.setOnClickListener(this);
        picture_gif_button_bc.setOnClickListener(this);
        picture_gif_button_thetime.setOnClickListener(this);
        picture_gif_button_yichu.setOnClickListener(this);
        picture_gif_button_huihua.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Branches on the id of the tapped button. Every branch other than the add button checks
        // the list size before touching a frame.
        if (view.getId() == R.id.picture_gif_button_tj) {
            pictureSelectDialog(1);
        } else if (view.getId() == R.id.picture_gif_button_yichu) {

            if (griditems.size() > 0) {
                // Removes the selected frame and renumbers the rest from 1, so names match
                // positions again after a removal.
                griditems.remove(p);
                for (int i = 1; i <= griditems.size(); i++) {
                    griditems.get(i - 1).name = "第" + i + "张";
                }
                gridadapter.notifyDataSetChanged();
                // The selection moves to the frame before the removed one when there is one.
                // Otherwise it stays at index 0, which now holds the frame that followed. With
                // three frames and p = 2, removal leaves two frames and selects index 1; with p =
                // 0 it selects the new first frame.
                if (p - 1 >= 0) {
                    try {
                        p = p - 1;
                        Bitmap b = decodePicture(griditems.get(p).path);
                        picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b, 500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                        picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                        for (int i = 0; i < griditems.size(); i++) {
                            griditems.get(i).color = Color.parseColor("#AA999999");
                            gridadapter.notifyDataSetChanged();
                        }
                        griditems.get(p).color = Color.parseColor("#AA31C27C");
                        gridadapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {

                    } catch (OutOfMemoryError E) {
                        System.gc();
                        Toast.makeText(PictureGifActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                    }
                } else if (p <= griditems.size() - 1) {
                    try {
                        Bitmap b = decodePicture(griditems.get(p).path);
                        picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b, 500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                        picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                        for (int i = 0; i < griditems.size(); i++) {
                            griditems.get(i).color = Color.parseColor("#AA999999");
                            gridadapter.notifyDataSetChanged();
                        }
                        griditems.get(p).color = Color.parseColor("#AA31C27C");
                        gridadapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {

                    } catch (OutOfMemoryError E) {
                        System.gc();
                        Toast.makeText(PictureGifActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached only when the list has just become empty, since p is then 0 and size
                    // - 1 is -1.
                    picture_gif_imageview.setImageBitmap(null);
                }
            } else {
                Toast.makeText(context, "你没有添加图片", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.picture_gif_button_bc) {
            // A GIF needs at least two frames. On Android 6.0 (M) and later, saving stops with a
            // toast if write permission for external storage is missing; the permission is not
            // requested here.
            if (griditems.size() > 1) {
                boolean b = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int write_REXTERNAL = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (write_REXTERNAL != PackageManager.PERMISSION_GRANTED) {
                        b = false;
                        Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
                    }
                }
                if (b) {
                    try {
                        // Starts the worker thread and returns at once. The frames are built while
                        // the progress dialog below is shown, and the handler and the GifMaker
                        // listener later change its title and dismiss it.
                        getBitmapsAndDelayTimes();
                    } catch (OutOfMemoryError E) {
                        System.gc();
                        Toast.makeText(PictureGifActivity.this, "内存不足!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    jindudialog = new ProgressDialog(context);
                    jindudialog.setTitle("保存中...");
                    jindudialog.show();
                }
            } else {
                Toast.makeText(context, "你需要添加至少2张图片!", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.picture_gif_button_thetime) {
            if (griditems.size() > 0) {
                final WheelDialog wheelDialog = new WheelDialog(context);
                wheelDialog.setTitle("提示");
                wheelDialog.setMessage("请选择该图片的展示时间");
                List<String> t = new ArrayList<String>();
                // Twenty choices from 0.1 s to 2.0 s in steps of 0.1 s; wheel index i stands for
                // (i + 1) / 10 seconds.
                for (int i = 1; i <= 20; i++) {
                    t.add("" + ((float) i / 10.0f));
                }
                // The start position passed is the index of the frame's current time, limited to
                // 16: 0.5 s gives 0.5 * 10 - 1 = 4, while 2.0 s gives 19 and is passed as 16.
                wheelDialog.setDatas(t, 5, "秒", griditems.get(p).length * 10 - 1 > 16 ? 16 : (int) (griditems.get(p).length * 10 - 1));
                wheelDialog.setButton1Name("取消");
                wheelDialog.setButton2Name("确定");
                wheelDialog.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onButton1Click(int dataSelect) {
                        wheelDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(int dataSelect) {
                        // Confirming sets only the selected frame's time, for example index 4
                        // gives 5 / 10 = 0.5 s. It also makes that time the default for frames
                        // added later.
                        timeItemSelect = dataSelect;
                        griditems.get(p).length = ((float) (timeItemSelect + 1)) / 10.0f;
                        gridadapter.notifyDataSetChanged();
                        picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                        wheelDialog.dismiss();
                    }
                });
                wheelDialog.show();
            } else {
                Toast.makeText(context, "你没有添加图片", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.picture_gif_button_times) {
            if (griditems.size() > 0) {
                final WheelDialog wheelDialog = new WheelDialog(context);
                wheelDialog.setTitle("提示");
                wheelDialog.setMessage("请选择每张图片的展示时间");
                List<String> t = new ArrayList<String>();
                for (int i = 1; i <= 20; i++) {
                    t.add("" + ((float) i / 10.0f));
                }
                // Starts at the shared default index, limited to 16 as in the per-frame dialog.
                wheelDialog.setDatas(t, 5, "秒/张", timeItemSelect > 16 ? 16 : timeItemSelect);
                wheelDialog.setButton1Name("取消");
                wheelDialog.setButton2Name("确定");
                wheelDialog.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onButton1Click(int dataSelect) {
                        wheelDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(int dataSelect) {
                        // Confirming applies one time to every frame and makes it the default for
                        // later additions.
                        timeItemSelect = dataSelect;
                        for (int i = 0; i < griditems.size(); i++) {
                            griditems.get(i).length = ((float) (timeItemSelect + 1)) / 10.0f;

                        }
                        gridadapter.notifyDataSetChanged();
                        picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                        wheelDialog.dismiss();
                    }
                });

                wheelDialog.show();
            } else {
                Toast.makeText(context, "你没有添加图片", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.picture_gif_button_huihua) {
            if (griditems.size() > 0) {

                // Offers two actions on the selected frame. Edit opens HuihuaActivity, whose
                // result comes back as request 4. Crop and rotate opens ShowPictrueActivity with
                // the frame's file as the "path" extra and answers as request 1002. In both cases
                // the returned picture can replace the frame or be added as a new one.
                final ListDialog listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);
                listDialog.setTitle("请选择");
                listDialog.setButtonCancelName("取消");

                List<String> t = new ArrayList<String>();
                t.add("编辑图片");
                t.add("裁剪和旋转");
                listDialog.setDatas(t);
                listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
                    @Override
                    public void onListDialogSelect(int position) {
                        if (position == 0) {
                            // Marks that HuihuaActivity is opened to edit the current image at
                            // jiagongPath. The edited result comes back as request 4.
                            Publicdata.isjiagong = true;
                            Publicdata.jiagongPath = griditems.get(p).path;
                            // On Android 6.0 and later the action starts only when write
                            // permission is already granted; on earlier versions it starts
                            // directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int write_REXTERNAL = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (write_REXTERNAL == PackageManager.PERMISSION_GRANTED) {
                                    Intent jh = new Intent();
                                    jh.setClass(context, HuihuaActivity.class);
                                    startActivityForResult(jh, 4);
                                } else {
                                    Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Intent jh = new Intent();
                                jh.setClass(context, HuihuaActivity.class);
                                startActivityForResult(jh, 4);
                            }
                        } else if (position == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int write_REXTERNAL = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (write_REXTERNAL == PackageManager.PERMISSION_GRANTED) {
                                    Intent jh = new Intent();
                                    jh.setClass(context, ShowPictrueActivity.class);
                                    Bundle b = new Bundle();
                                    b.putString("path", griditems.get(p).path);
                                    jh.putExtras(b);
                                    startActivityForResult(jh, 1002);
                                } else {
                                    Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Intent jh = new Intent();
                                jh.setClass(context, ShowPictrueActivity.class);
                                Bundle b = new Bundle();
                                b.putString("path", griditems.get(p).path);
                                jh.putExtras(b);
                                startActivityForResult(jh, 1002);
                            }
                        }
                        // Dismissed after either choice, including when the permission toast was
                        // shown instead.
                        listDialog.dismiss();
                    }

                    @Override
                    public void onButtonCancel() {
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
            } else {
                Toast.makeText(context, "你没有添加图片", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds the encoder input off the main thread and reports through handler: message 2 after
     * each frame, 1 on a missing file or out of memory, and 0 when all frames are done. The lists
     * it fills are read on the main thread only after message 0.
     */
    private void getBitmapsAndDelayTimes() {
        //获取当前保存位图h/w最大的图片的宽高
        new Thread() {
            @Override
            public void run() {
                // Finds the frame with the largest height-to-width ratio, using the sizes recorded
                // when frames were added. For 1000x500 (0.5) and 600x800 (1.33) the second wins. A
                // tie keeps the earlier frame because the test is strictly greater.
                float max_h_one_w = (float) (griditems.get(0).height) / (float) (griditems.get(0).width);
                int max_w_h_images = griditems.get(0).height;
                int max_w_w_images = griditems.get(0).width;

                for (int i = 1; i < griditems.size(); i++) {
                    if ((float) (griditems.get(i).height) / (float) (griditems.get(i).width) > max_h_one_w) {
                        max_w_h_images = griditems.get(i).height;
                        max_w_w_images = griditems.get(i).width;
                        max_h_one_w = (float) (griditems.get(i).height) / (float) (griditems.get(i).width);
                    }
                }
                // The output width px comes from Publicdata.getPictrueWidth for that ratio, and py
                // scales the chosen frame's height to px, truncated to whole pixels: a 600x800
                // frame with px 480 gives py = 800 * 0.8 = 640. No frame is taller in proportion,
                // so every frame scaled to width px fits within py, give or take rounding, and
                // centring only adds white bands.
                float px = Publicdata.getPictrueWidth((float) max_w_h_images / (float) max_w_w_images);
                float py = (int) (max_w_h_images * (px / (float) max_w_w_images));

                // Lists from an earlier save are dropped and fresh ones made, so frames and delays
                // describe only this run.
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
                int length = griditems.size();
                for (int i = 0; i < length; i++) {
                    try {
                        Bitmap bit = decodePicture(griditems.get(i).path);
                        // A picture that decodes to null is skipped with no delay entry, so
                        // bitmaps and delayTimes keep equal length and matching order.
                        if (bit != null) {
                            int w = bit.getWidth();
                            int h = bit.getHeight();
                            // Frames of another width or height are scaled to width px and drawn
                            // vertically centred on a white px by py canvas. Example: 800x600 at
                            // px 500 scales by 0.625 to 500x375 and is drawn 312.5 pixels from the
                            // top.
                            if ((float) w != px || (float) h != py) {
                                // The canvas uses RGB_565, at 2 bytes per pixel with no alpha. The
                                // white fill covers whatever area the scaled picture leaves.
                                Bitmap newb = Bitmap.createBitmap((int) px, (int) py, Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(newb);
                                canvas.drawColor(Color.WHITE);
                                float scale = px / (float) w;
                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);
                                Bitmap newbits = Bitmap.createBitmap(bit, 0, 0, w, h, matrix, true);
                                canvas.drawBitmap(newbits, 0, py / 2 - newbits.getHeight() / 2.0f, new Paint());
                                bit = newb;
                            }
                            bitmaps.add(bit);
                            // Display time in whole milliseconds, truncated: 0.5 s gives 500 and
                            // 2.0 s gives 2000.
                            delayTimes.add((int) (griditems.get(i).length * 1000.0f));
                            // i counts from 0, so with five frames the last update reads 4/5
                            // before message 0 follows.
                            log = "进度 " + i + "/" + length;
                            handler.sendEmptyMessage(2);
                        }
                    } catch (FileNotFoundException e) {
                        handler.sendEmptyMessage(1);
                        return;
                    } catch (OutOfMemoryError E) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                }

                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs there
     * and may touch views and dialogs. Message codes: 0 means frames are ready, 1 means the build
     * failed, 2 means new progress text is in log.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Encoding starts only after the worker has finished filling both lists.
                makeGifWithThread();
            } else if (msg.what == 1) {
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "运行内存不足，保存失败", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 2) {
                jindudialog.setTitle(log);
            }
        }
    };

    /**
     * Passes both lists and a new fixed pool of 17 threads to GifMaker. The listener receives
     * progress text, the saved file's path, or an error, and the lists are released in either
     * outcome.
     */
    private void makeGifWithThread() {
        Log.e("makeGIF", "bitmaps.size() = " + bitmaps.size());
        GifMaker gifMaker = new GifMaker(this, Executors.newFixedThreadPool(17));
        gifMaker.makeGifInThread(bitmaps, delayTimes, new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed(String path) {
                // Success is confirmed by the file existing at the returned path. Only then is the
                // media scanner told about it, so galleries can list it, and the result opened in
                // ImageShowActivity with request 1010.
                if (new File(path).exists()) {
                    jindudialog.setCancelable(true);
                    jindudialog.dismiss();
                    Toast.makeText(context, "保存成功!", Toast.LENGTH_LONG).show();
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                    ImageShowActivity.startActivity(PictureGifActivity.this, path, 1010);
                } else {
                    jindudialog.dismiss();
                    Toast.makeText(context, "保存失败!", Toast.LENGTH_LONG).show();
                }
                // The lists are released only after GifMaker has reported, whatever the outcome.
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
            public void onMakeProgress(String current) {
                log = "进度 " + current;
                jindudialog.setTitle(log);
            }

            @Override
            public void onMakeError() {
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "出错了，保存失败", Toast.LENGTH_LONG).show();
                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
                if (delayTimes != null) {
                    delayTimes.clear();
                    delayTimes = null;
                }

                PictureGifActivity.this.finish();
            }
        });
    }

    /**
     * iscancel 0 is the startup mode: the dialog cannot be cancelled, its button reads exit and
     * finishes the activity, and it stays open after a choice until onActivityResult sees at least
     * one frame. Any other value is the add button's mode: cancelable, with a cancel button, and
     * dismissed after a choice.
     */
    private void pictureSelectDialog(final int iscancel) {
        listDialog = new ListDialog(this, ListDialog.LinearLayoutType, 0);

        if (iscancel == 0) {
            listDialog.setCancelable(false);
        } else {
            listDialog.setCancelable(true);
        }
        listDialog.setTitle("请添加图片");
        if (iscancel == 0) {
            listDialog.setButtonCancelName("退出");
        } else {
            listDialog.setButtonCancelName("取消");
        }

        List<String> types = new ArrayList<>();
        types.add("相册和拍照");
        types.add("制作图片");

        listDialog.setDatas(types);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int position) {
                if (position == 0) {
                    // The flag is raised before the selector starts; the chosen pictures arrive as
                    // request 1.
                    isPictureGifActivity = true;
                    PictureSelector.startMyPictureSelector(PictureGifActivity.this, PictureMimeType.ofImage(), false, false, 1);
                } else if (position == 1) {
                    // Clears the flag set for editing a frame, so HuihuaActivity is opened for a
                    // new picture that returns as request 2. Here permission is checked on every
                    // Android version.
                    Publicdata.isjiagong = false;
                    int write_REXTERNAL = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (write_REXTERNAL == PackageManager.PERMISSION_GRANTED) {
                        Intent jh = new Intent();
                        jh.setClass(context, HuihuaActivity.class);
                        startActivityForResult(jh, 2);
                    } else {
                        Toast.makeText(context, "必须对本应用开启读写储存空间权限才能正常使用本应用！", Toast.LENGTH_LONG).show();
                    }
                }
                if (iscancel != 0) {
                    listDialog.dismiss();
                }
            }

            @Override
            public void onButtonCancel() {
                if (iscancel == 0) {
                    finish();
                } else {
                    listDialog.dismiss();
                }
            }
        });
        listDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(context, "获取权限成功", Toast.LENGTH_SHORT).show();
        } else {
            switch (requestCode) {
                case Publicdata.PHOTO:
                    Permissiondialog("读写存储空间");
                    break;
                case Publicdata.CAMERA:
                    Permissiondialog("相机拍照");
                    break;
            }
        }
    }

    /**
     * Returns true when nothing is denied. An empty result array also gives true, because the loop
     * then never runs.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A prompt that cannot be cancelled names the missing permission. Its second button opens this
     * app's system details page, where the permission can be switched on.
     */
    private void Permissiondialog(String permissionName) {
        final MessageShowDialog message = new MessageShowDialog(this);
        message.setCancelable(false);
        message.setTitle("提示");
        message.setMessage("应用缺少" + permissionName + "权限！必须对本应用开启" + permissionName + "权限才能正常使用本应用");
        message.setButton1Name("取消");
        message.setButton2Name("打开权限");
        message.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                message.dismiss();
            }

            @Override
            public void onButton2Click() {
                Toast.makeText(PictureGifActivity.this.context, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                //用户点击了“打开权限”按钮，跳转到本应用的详情设置页
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                message.dismiss();
            }
        });
        message.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are as follows. 1 is the picture selector. 2 is HuihuaActivity making a new
        // image. 4 is HuihuaActivity editing the current image. 1002 is crop and rotate of the
        // current image.
        if (requestCode == 1) {
            // Cleared for any result, including a cancelled one, because the selector has closed.
            isPictureGifActivity = false;
            // 图片、视频、音频选择结果回调
            if (data != null && resultCode == RESULT_OK) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList == null) {
                    return;
                }
                if (selectList.size() > 0) {
                    for (LocalMedia media : selectList) {
                        Log.i(TAG, "是否压缩:" + media.isCompressed());
                        Log.i(TAG, "压缩:" + media.getCompressPath());
                        Log.i(TAG, "原图:" + media.getPath());
                        Log.i(TAG, "是否裁剪:" + media.isCut());
                        Log.i(TAG, "裁剪:" + media.getCutPath());
                        Log.i(TAG, "是否开启原图:" + media.isOriginal());
                        Log.i(TAG, "原图路径:" + media.getOriginalPath());
                        Log.i(TAG, "Android Q 特有Path:" + media.getAndroidQToPath());
                        Log.i(TAG, "宽高: " + media.getWidth() + "x" + media.getHeight());
                        Log.i(TAG, "Size: " + media.getSize());
                        String path="";
                        // 例如 LocalMedia 里面返回三种path
                        // 1.media.getPath(); 为原图path
                        // 2.media.getCutPath();为裁剪后path，需判断media.isCut();切勿直接使用
                        // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();切勿直接使用
                        // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                        if (media.isCut() && !media.isCompressed()) {
                            // 裁剪过
                            path = media.getCutPath();
                        } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                            path = media.getCompressPath();
                        } else {
                            // 原图
                            if(SdkVersionUtils.checkedAndroid_Q()){
                                path = media.getAndroidQToPath();
                            }else {
                                path = media.getPath();
                            }
                        }
                        //设置图片
                        if(path==null){
                            Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        File f = new File(path);
                        String n=f.getName();
                        String ext=n.substring(n.lastIndexOf(".") + 1, n.length());
                        // The file must exist, be a regular file and be larger than 1024 bytes.
                        // The same test guards every other result below.
                        if(f != null && (f.exists()&&f.isFile()&&f.length() > 1024)){
                            try {
                                GridItem g=new GridItem();
                                g.bitmap = IO.getImageFromPath(path);
                                g.path=path;
                                g.name="第"+(griditems.size()+1)+"张";
                                g.length=((float)(timeItemSelect+1))/10.0f;
                                // With inJustDecodeBounds set, decodeFile reads only the header,
                                // returns no bitmap, and fills outWidth and outHeight. Those
                                // values later choose the GIF canvas shape.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                Bitmap bitmap= BitmapFactory.decodeFile(path, options);
                                g.width=options.outWidth;
                                g.height=options.outHeight;
                                // A file the decoder cannot read is refused like a missing one.
                                if(g.width<=0){
                                    Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                                    continue;
                                }

                                griditems.add(g);
                                gridadapter.notifyDataSetChanged();
                                // The new frame becomes the selected one, so after several
                                // pictures the last one added is shown.
                                p=griditems.size()-1;
                                Bitmap b = decodePicture(griditems.get(p).path);
                                picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b,500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                                picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                                for (int i = 0; i < griditems.size(); i++) {
                                    griditems.get(i).color = Color.parseColor("#AA999999");
                                    gridadapter.notifyDataSetChanged();
                                }
                                griditems.get(p).color = Color.parseColor("#AA31C27C");
                                gridadapter.notifyDataSetChanged();
                            } catch (FileNotFoundException e) {
                                Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                            } catch (OutOfMemoryError E) {
                                System.gc();
                                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }else{
                            Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        }

        // Request 2 adds the picture made in HuihuaActivity as a new frame. It uses the same file
        // test and selection update as the selector path, without the width check.
        if(requestCode == 2){
            if(data!=null){
                String path=data.getExtras().getString("path");
                if(path==null){
                    Toast.makeText(this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                    return;
                }
                File f=new File(path);
                if(f!=null&&(f.exists()&&f.isFile()&&f.length() > 1024)){
                    try{
                        GridItem g=new GridItem();
                        g.bitmap = IO.getImageFromPath(path);
                        g.path=path;
                        g.name="第"+(griditems.size()+1)+"张";
                        g.length=((float)(timeItemSelect+1))/10.0f;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap= BitmapFactory.decodeFile(path, options);
                        g.width=options.outWidth;
                        g.height=options.outHeight;

                        griditems.add(g);
                        gridadapter.notifyDataSetChanged();
                        p=griditems.size()-1;
                        Bitmap b = decodePicture(griditems.get(p).path);
                        picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b,500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                        picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                        for (int i = 0; i < griditems.size(); i++) {
                            griditems.get(i).color = Color.parseColor("#AA999999");
                            gridadapter.notifyDataSetChanged();
                        }
                        griditems.get(p).color = Color.parseColor("#AA31C27C");
                        gridadapter.notifyDataSetChanged();
                    }catch(FileNotFoundException e){
                        Toast.makeText(this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                    }catch(OutOfMemoryError E){
                        System.gc();
                        Toast.makeText(this,"内存不足!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    Toast.makeText(this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
            }
        }

        // Requests 4 and 1002 return an edited copy of the selected frame. A dialog that cannot be
        // cancelled makes the user either replace the frame or append the copy.
        if(requestCode == 4){
            if(data!=null){
                final String picturePath=data.getExtras().getString("path");
                if(picturePath==null){
                    Toast.makeText(this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                    return;
                }
                File f=new File(picturePath);
                if(f != null&&(f.exists()&&f.isFile()&&f.length() > 1024)){
                    try{
                        final MessageShowDialog message = new MessageShowDialog(this);
                        message.setCancelable(false);
                        message.setTitle("请选择");
                        message.setMessage("把您刚才编辑好的图片拿去替换原图还是为动图添加新图片");
                        message.setButton1Name("替换原图");
                        message.setButton2Name("添加新图");
                        message.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                try {
                                    // Replacing swaps the picture, path and recorded size of the
                                    // frame at p but keeps its number, time and highlight, so only
                                    // the preview is refreshed.
                                    griditems.get(p).bitmap = IO.getImageFromPath(picturePath);
                                    griditems.get(p).path=picturePath;
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    Bitmap bitmap= BitmapFactory.decodeFile(picturePath, options);
                                    griditems.get(p).width=options.outWidth;
                                    griditems.get(p).height=options.outHeight;
                                    gridadapter.notifyDataSetChanged();
                                    Bitmap b = decodePicture(griditems.get(p).path);
                                    picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b,500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                                }catch (FileNotFoundException e){
                                    Toast.makeText(PictureGifActivity.this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                                }
                                message.dismiss();
                            }

                            @Override
                            public void onButton2Click() {
                                try {
                                    GridItem g=new GridItem();
                                    g.bitmap = IO.getImageFromPath(picturePath);
                                    g.path=picturePath;
                                    g.name="第"+(griditems.size()+1)+"张";
                                    g.length=((float)(timeItemSelect+1))/10.0f;
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    Bitmap bitmap= BitmapFactory.decodeFile(picturePath, options);
                                    g.width=options.outWidth;
                                    g.height=options.outHeight;

                                    // Appending follows the same steps as a new picture and
                                    // selects the added frame.
                                    griditems.add(g);
                                    gridadapter.notifyDataSetChanged();
                                    p=griditems.size()-1;
                                    Bitmap b = decodePicture(griditems.get(p).path);
                                    picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b,500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                                    picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                                    for (int i = 0; i < griditems.size(); i++) {
                                        griditems.get(i).color = Color.parseColor("#AA999999");
                                        gridadapter.notifyDataSetChanged();
                                    }
                                    griditems.get(p).color = Color.parseColor("#AA31C27C");
                                    gridadapter.notifyDataSetChanged();
                                }catch (FileNotFoundException e){
                                    Toast.makeText(PictureGifActivity.this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                                }
                                message.dismiss();
                            }});
                        message.show();
                    }catch(OutOfMemoryError E){
                        System.gc();
                        Toast.makeText(this,"内存不足!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    Toast.makeText(this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Offers the same replace-or-add choice for the cropped or rotated picture from
        // ShowPictrueActivity.
        if(requestCode == 1002){
            if(data != null){
                final String picturePath=data.getExtras().getString("path");
                if(picturePath == null){
                    Toast.makeText(this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                    return;
                }
                File f=new File(picturePath);
                if(f!=null && (f.exists()&&f.isFile()&&f.length() > 1024)){
                    try{
                        final MessageShowDialog message = new MessageShowDialog(this);
                        message.setCancelable(false);
                        message.setTitle("请选择");
                        message.setMessage("把您刚才编辑好的图片拿去替换原图还是为动图添加新图片");
                        message.setButton1Name("替换原图");
                        message.setButton2Name("添加新图");
                        message.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
                            @Override
                            public void onButton1Click() {
                                try {
                                    griditems.get(p).bitmap = IO.getImageFromPath(picturePath);
                                    griditems.get(p).path=picturePath;
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    Bitmap bitmap= BitmapFactory.decodeFile(picturePath, options);
                                    griditems.get(p).width=options.outWidth;
                                    griditems.get(p).height=options.outHeight;
                                    gridadapter.notifyDataSetChanged();
                                    Bitmap b = decodePicture(griditems.get(p).path);
                                    picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b,500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                                }catch (FileNotFoundException e){
                                    Toast.makeText(PictureGifActivity.this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                                }
                                message.dismiss();
                            }

                            @Override
                            public void onButton2Click() {
                                try {
                                    GridItem g=new GridItem();
                                    g.bitmap = IO.getImageFromPath(picturePath);
                                    g.path=picturePath;
                                    g.name="第"+(griditems.size()+1)+"张";
                                    g.length=((float)(timeItemSelect+1))/10.0f;
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    Bitmap bitmap= BitmapFactory.decodeFile(picturePath, options);
                                    g.width=options.outWidth;
                                    g.height=options.outHeight;

                                    griditems.add(g);
                                    gridadapter.notifyDataSetChanged();
                                    p=griditems.size()-1;
                                    Bitmap b = decodePicture(griditems.get(p).path);
                                    picture_gif_imageview.setImageBitmap(ThumbnailUtils.extractThumbnail(b,500, (int) (500 / (float) b.getWidth() * b.getHeight()), ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                                    picture_gif_length.setText("第" + (p + 1) + "张   本图展示时间：" + griditems.get(p).length + "秒");
                                    for (int i = 0; i < griditems.size(); i++) {
                                        griditems.get(i).color = Color.parseColor("#AA999999");
                                        gridadapter.notifyDataSetChanged();
                                    }
                                    griditems.get(p).color = Color.parseColor("#AA31C27C");
                                    gridadapter.notifyDataSetChanged();
                                }catch (FileNotFoundException e){
                                    Toast.makeText(PictureGifActivity.this,"没有完成编辑!",Toast.LENGTH_SHORT).show();
                                }
                                message.dismiss();
                            }});
                        message.show();
                    }catch(OutOfMemoryError E){
                        System.gc();
                        Toast.makeText(this,"内存不足!",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    Toast.makeText(this,"图片不存在!",Toast.LENGTH_SHORT).show();
                }

            }
        }
        // Cleared after every result, so the edit-current-image mode set before request 4 does not
        // carry into the next launch of HuihuaActivity.
        Publicdata.isjiagong=false;
        // This is what closes the startup dialog once the first frame exists, since that dialog
        // cannot be cancelled and does not close itself after a choice.
        if(griditems.size()>0&&listDialog!=null){
            listDialog.dismiss();
        }

    }

    /** Decodes a picture file and closes it; a missing file throws, as opening it does. */
    private static Bitmap decodePicture(String path) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            // A failure to close is ignored, so it cannot replace the decoded result or an
            // exception thrown while decoding.
            try { in.close(); } catch (IOException e) { }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back finishes the activity on the key-down event. No key event is passed to super, and
        // false is returned for every key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                this.finish();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops any handler messages still queued, so none reaches the finished screen, then
        // recycles each frame's grid bitmap.
        super.onDestroy();
        PictureGifActivity.isPictureGifActivity=false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (griditems != null) {
            for (int i = 0; i < griditems.size(); i++) {
                if (griditems.get(i).bitmap != null) {
                    griditems.get(i).bitmap.recycle();
                    griditems.get(i).bitmap = null;
                }
            }
            griditems.clear();
        }
        if (gd != null) {
            gd = null;
        }
        if (gridadapter != null) {
            gridadapter = null;
        }
        System.gc();
    }

    /**
     * Grid adapter over the activity's frame list. It reads that list directly on every call
     * rather than keeping copies of the items.
     */
    class MyGridAdapter extends BaseAdapter {
        LayoutInflater inflater;
        public List<GridItem> griditems;

        public MyGridAdapter(List<GridItem> griditems) {
            this.griditems = griditems;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return griditems == null ? 0 : griditems.size();
        }

        @Override
        public Object getItem(int position) {
            return griditems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItem item = griditems.get(position);
            // A new row inflates picture_grid_item and caches its views in a GridHolder stored as
            // the tag, and a recycled row reuses that holder. Both branches bind all four values,
            // so nothing from a row's earlier item remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.picture_grid_item, null);
                GridHolder Holder = new GridHolder();
                Holder.tubiao = convertView.findViewById(R.id.picture_grid_item_image);
                Holder.nametv = convertView.findViewById(R.id.picture_grid_item_name);
                Holder.lengthtv = convertView.findViewById(R.id.picture_grid_item_delay);
                Holder.background = convertView.findViewById(R.id.picture_grid_item_background);
                Holder.tubiao.setImageBitmap(item.bitmap);
                Holder.nametv.setText(item.name);
                Holder.lengthtv.setText(""+item.length);
                Holder.background.setBackgroundColor(item.color);
                convertView.setTag(Holder);
            } else {
                GridHolder Holder = (GridHolder) convertView.getTag();
                Holder.tubiao.setImageBitmap(item.bitmap);
                Holder.nametv.setText(item.name);
                Holder.lengthtv.setText(""+item.length);
                Holder.background.setBackgroundColor(item.color);
            }
            return convertView;
        }

    }

    /**
     * Cached child views of one grid row, stored as the row's tag.
     */
    class GridHolder {
        public ImageView tubiao;
        private LinearLayout background;
        public TextView nametv;
        public TextView lengthtv;
    }

    /**
     * One frame. The activity reads and writes its private fields directly, since Java lets an
     * enclosing class reach the private members of its inner class.
     */
    class GridItem {
        /**
         * Display time in seconds, from 0.1 to 2.0 when set through the wheels.
         */
        private float length;
        /**
         * Label shown in the grid, built from the 1-based position and rewritten for all frames
         * after a removal.
         */
        private String name;
        /**
         * Image shown in the grid cell, recycled in onDestroy.
         */
        private Bitmap bitmap;
        /**
         * Row background: grey for every frame except the selected one, which is green.
         */
        private int color;
        /**
         * File the frame is decoded from, both for the preview and for the GIF.
         */
        private String path;
        /**
         * Pixel size read from the file's header, used to choose the GIF canvas shape.
         */
        private int width;
        private int height;
    }

}
