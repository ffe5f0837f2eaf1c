/*
 * Lets the user pick a video, preview it, mark a segment with two sliders and turn that segment
 * into an animated GIF. A picker result sets the slider range from the video's duration and starts
 * looped playback. The next button asks for a speed, which sets the per-frame delay. tryMake then
 * orders the sliders, limits the span and starts a worker thread that fills the shared bitmaps
 * list. The worker reports back through handler: what code 0 starts GIF encoding, 1 aborts, and 2
 * updates the progress title. GifMaker then encodes bitmaps, and the result is broadcast for a
 * media scan and opened in ImageShowActivity.
 */
package com.lanmeto.dttpzz.videogif;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.guanggao.BannerActivity;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.pictureselector.PictureSelector;
import com.lanmeto.dttpzz.pictureselector.config.PictureMimeType;
import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;
import com.lanmeto.dttpzz.pictureselector.tools.SdkVersionUtils;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.TwoSliderProgress;
import com.lanmeto.dttpzz.publics.VideoTools;
import com.lanmeto.dttpzz.publics.WheelDialog;
import com.lanmeto.dttpzz.publics.gifMakerWithThread.GifMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class VideoGifActivity extends BannerActivity {
    private Context context = this;
    private VideoView vv;
    private TextView video_gif_position;
    private Button video_gif_button_genghuan, video_gif_button_bf, video_gif_button_next;
    private TwoSliderProgress video_gif_seekBar;
    private ProgressDialog jindudialog;
    private MessageShowDialog shipinlDialog;
    private String sppath;
    /**
     * Frames sampled from the chosen segment. They are written on the worker thread, read by
     * makeGifWithThread on the main thread, and cleared and nulled after each encoding outcome so
     * the bitmaps can be collected.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Delay in milliseconds between GIF frames, passed to GifMaker. It holds 200 only until a
     * speed is picked in the dialog, which always overwrites it before encoding starts.
     */
    private int pictruretime = 200;
    private int timeItemSelect = 2;
    /**
     * Sampling step in milliseconds used when pulling frames from the video. It is fixed
     * regardless of the chosen playback speed, so the speed dialog changes only how fast the
     * frames play, not how many there are.
     */
    private final long videoPeriodTime = 166;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and views are set up before super.onCreate, and isChangeAd is assigned before
        // it too, so both are already in place when the base activity's onCreate runs.
        initVideoGif();
        isChangeAd = true;// 此界面可以执行更新广告操作
        super.onCreate(savedInstanceState);
    }

    private void initVideoGif() {
        setContentView(R.layout.activity_video_gif);
        vv = (VideoView) findViewById(R.id.vv);
        video_gif_position = (TextView) findViewById(R.id.video_gif_position);
        video_gif_button_genghuan = (Button) findViewById(R.id.video_gif_button_genghuan);
        video_gif_button_bf = (Button) findViewById(R.id.video_gif_button_bf);
        video_gif_button_bf.setText("播放");
        video_gif_button_next = (Button) findViewById(R.id.video_gif_button_next);
        video_gif_seekBar = (TwoSliderProgress) findViewById(R.id.video_gif_seekBar);
        // Placeholder range until a video is loaded; onActivityResult replaces the max with the
        // video's duration in milliseconds.
        video_gif_seekBar.setMax(1000);
        video_gif_seekBar.setSlider1Progress(0);
        video_gif_seekBar.setSlider2Progress(500);
        // Restarting on completion makes the preview loop continuously.
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                vv.start();
            }
        });
        video_gif_seekBar.setOnTwoSliderProgressListener(new TwoSliderProgress.OnTwoSliderProgressListener() {
            @Override
            public void onSlider1Changed(int progress) {
                // The two sliders may cross, so the smaller value is always shown first. Integer
                // division truncates to whole seconds; for example, 2500 and 7900 display as
                // "从2秒到7秒".
                if (video_gif_seekBar.getSlider1Progress() <= video_gif_seekBar.getSlider2Progress()) {
                    video_gif_position.setText("从" + video_gif_seekBar.getSlider1Progress() / 1000 + "秒到" + video_gif_seekBar.getSlider2Progress() / 1000 + "秒");
                } else {
                    video_gif_position.setText("从" + (video_gif_seekBar.getSlider2Progress() / 1000) + "秒到" + (video_gif_seekBar.getSlider1Progress() / 1000) + "秒");
                }
                // Playback is paused so the seek leaves the preview showing the frame at the
                // dragged slider's position.
                if (vv.isPlaying()) {
                    vv.pause();
                }
                vv.seekTo(progress);
            }

            @Override
            public void onSlider2Changed(int progress) {
                if (video_gif_seekBar.getSlider1Progress() <= video_gif_seekBar.getSlider2Progress()) {
                    video_gif_position.setText("从" + (video_gif_seekBar.getSlider1Progress() / 1000) + "秒到" + (video_gif_seekBar.getSlider2Progress() / 1000) + "秒");
                } else {
                    video_gif_position.setText("从" + (video_gif_seekBar.getSlider2Progress() / 1000) + "秒到" + (video_gif_seekBar.getSlider1Progress() / 1000) + "秒");
                }
                if (vv.isPlaying()) {
                    vv.pause();
                }
                vv.seekTo(progress);
            }
        });

        video_gif_button_genghuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelector.startMyPictureSelector(VideoGifActivity.this, PictureMimeType.ofVideo(), true, false, 2);
            }
        });
        video_gif_button_bf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!vv.isPlaying()) {
                    vv.start();
                }
            }
        });
        video_gif_button_next.setOnClickListener(new View.OnClickListener() {//生成gif动画
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so it closes only through one of its two buttons,
                // and either button starts GIF generation.
                final WheelDialog wheelDialog = new WheelDialog(context);
                wheelDialog.setCancelable(false);
                wheelDialog.setTitle("提示");
                wheelDialog.setMessage("请选择GIF播放速度");
                List<String> list = new ArrayList<String>();
                list.add("很快");
                list.add("较快");
                list.add("中等");
                list.add("较慢");
                list.add("很慢");
                // Sets the five speed labels as the wheel's data; 2, the middle entry, is passed
                // as one of the arguments.
                wheelDialog.setDatas(list, 3, "", 2);
                wheelDialog.setButton1Name("默认");
                wheelDialog.setButton2Name("确定");
                wheelDialog.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onButton1Click(int position) {//使用默认时间
                        pictruretime = 166;
                        startMakeGif();
                        wheelDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(int position) {
                        // Maps the wheel position to a frame delay. Positions 0 and 1 give 55 and
                        // 110 ms, position 2 gives 166 ms, and positions 3 and 4 give 166 + 83 × 2
                        // = 332 and 166 + 83 × 3 = 415 ms.
                        timeItemSelect = position;
                        if (timeItemSelect < 2) {
                            pictruretime = (timeItemSelect + 1) * 55;
                        } else if (timeItemSelect > 2) {
                            pictruretime = (166 + 83 * (timeItemSelect - 1));
                        } else {
                            pictruretime = 166;
                        }
                        startMakeGif();
                        wheelDialog.dismiss();
                    }
                });
                wheelDialog.show();
            }
        });
        // The picker opens immediately. shipinlDialog is shown behind it and stays until a valid
        // video is loaded, so returning without a choice leaves the prompt to retry or quit.
        PictureSelector.startMyPictureSelector(this, PictureMimeType.ofVideo(), true, false, 2);//默认显示视频选择
        shipinlDialog = new MessageShowDialog(context);
        shipinlDialog.setTitle("提示");
        shipinlDialog.setMessage("请先选择视频");
        shipinlDialog.setButton1Name("取消");
        shipinlDialog.setButton2Name("去相册选择");
        shipinlDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                // Cancelling without a video closes the whole screen, since there is nothing to
                // convert.
                VideoGifActivity.this.finish();
                shipinlDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                PictureSelector.startMyPictureSelector(VideoGifActivity.this, PictureMimeType.ofVideo(), true, false, 2);//默认显示视频选择
            }
        });
        shipinlDialog.show();
    }

    private void startMakeGif() {
        // A new progress dialog is created on every run and shared with the worker callbacks, the
        // handler and the GifMaker listener, which retitle or dismiss it.
        jindudialog = new ProgressDialog(context);
        jindudialog.setTitle("保存中，请耐心等待...");
        jindudialog.show();
        try {
            // tryMake only reads the sliders and starts a thread, so this catch covers only that
            // synchronous part. Memory errors during frame extraction are reported through handler
            // instead.
            tryMake(sppath);
        } catch (OutOfMemoryError e1) {
            System.gc();
            Toast.makeText(this, "内存不足,运行异常!", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void tryMake(String videoPath) {
        // Playback is stopped before extraction begins.
        vv.stopPlayback();
        // 片段最长截取15秒
        if (video_gif_seekBar.getSlider1Progress() < video_gif_seekBar.getSlider2Progress() - 1000) {
            if ((video_gif_seekBar.getSlider2Progress() - video_gif_seekBar.getSlider1Progress()) > 15000) {
                int endProgress = video_gif_seekBar.getSlider1Progress() < (video_gif_seekBar.getMax()) ? (video_gif_seekBar.getSlider1Progress() + 15000) : ((video_gif_seekBar.getMax()) - 1000);
                getBitmapsAndDelayTimes(videoPath, video_gif_seekBar.getSlider1Progress(), endProgress);
            } else {
                // When the upper slider sits exactly at the maximum, the end is pulled back by
                // 1000 ms. With a 10000 ms video and sliders at 3000 and 10000, frames are taken
                // from 3000 to 9000.
                int endProgress = video_gif_seekBar.getSlider2Progress() < (video_gif_seekBar.getMax()) ? (video_gif_seekBar.getSlider2Progress()) : ((video_gif_seekBar.getMax()) - 1000);
                getBitmapsAndDelayTimes(videoPath, video_gif_seekBar.getSlider1Progress(), endProgress);
            }
        } else if (video_gif_seekBar.getSlider1Progress() - 1000 > video_gif_seekBar.getSlider2Progress()) {
            if ((video_gif_seekBar.getSlider1Progress() - video_gif_seekBar.getSlider2Progress()) > 15000) {
                int endProgress = video_gif_seekBar.getSlider2Progress() < (video_gif_seekBar.getMax()) ? (video_gif_seekBar.getSlider2Progress() + 15000) : ((video_gif_seekBar.getMax()) - 1000);
                getBitmapsAndDelayTimes(videoPath, video_gif_seekBar.getSlider2Progress(), endProgress);
            } else {
                int endProgress = video_gif_seekBar.getSlider1Progress() < (video_gif_seekBar.getMax()) ? (video_gif_seekBar.getSlider1Progress()) : ((video_gif_seekBar.getMax()) - 1000);
                getBitmapsAndDelayTimes(videoPath, video_gif_seekBar.getSlider2Progress(), endProgress);
            }
        } else {
            // Sliders 1000 ms apart or closer start no thread. The progress dialog is instead
            // turned into a cancelable failure notice, and it is left on screen.
            jindudialog.setTitle("你选择的视频片段太短，保存失败！");
            jindudialog.setCancelable(true);
        }
    }

    //生成gif缓存图片方法
    private void getBitmapsAndDelayTimes(final String vedioPath, final long startMillSeconds, final long endMillSeconds) {
        // Frame extraction runs on its own thread. Every outcome is sent back as a message, so
        // dialog and list handling stay on the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // A list left from an earlier run is emptied before the new frames replace it.
                    if (bitmaps != null) {
                        bitmaps.clear();
                        bitmaps = null;
                    }
                    // Samples frames every videoPeriodTime ms between the two bounds. handler is
                    // passed along, and messages with what 2 carry a String that the handler shows
                    // as the dialog title.
                    bitmaps = VideoTools.getBitmapsFromVideo(handler, vedioPath, startMillSeconds, endMillSeconds, videoPeriodTime);
                } catch (OutOfMemoryError error) {
                    // Both memory exhaustion and any other failure map to message 1, which closes
                    // the screen.
                    handler.sendEmptyMessage(1);
                    return;
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    //使用线程池生成gif
    private void makeGifWithThread() {
        // A new GifMaker and a new fixed pool are created for each generation. The encoding uses
        // the current bitmaps and pictruretime.
        GifMaker gifMaker = new GifMaker(VideoGifActivity.this, Executors.newFixedThreadPool(17));
        gifMaker.makeGifInThread(bitmaps, pictruretime, new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed(String gifpath) {
                // Success is judged by whether the reported path exists on disk. A missing file is
                // treated as a failure even though this callback fired.
                File file = new File(gifpath);
                if (file.exists()) {
                    jindudialog.setTitle("保存成功！");
                    Toast.makeText(context, "保存成功！", Toast.LENGTH_LONG).show();
                    jindudialog.setCancelable(true);
                    jindudialog.dismiss();
                    // The scan broadcast makes the new GIF visible to gallery apps; the GIF is
                    // then opened in ImageShowActivity with request code 1010.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + gifpath));
                    VideoGifActivity.this.sendBroadcast(intent);
                    ImageShowActivity.startActivity(VideoGifActivity.this, gifpath, 1010);
                } else {
                    jindudialog.setTitle("保存失败！");
                    Toast.makeText(context, "保存失败！", Toast.LENGTH_LONG).show();
                    jindudialog.setCancelable(true);
                }
                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
            }

            @Override
            public void onMakeProgress(String progress) {
                // progress arrives as already formatted text and is shown verbatim.
                jindudialog.setTitle("进度 " + progress);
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
                VideoGifActivity.this.finish();
            }
        });
    }

    /**
     * Created during construction on the main thread, so it is bound to that thread's looper.
     * Messages from the worker thread are therefore handled where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                makeGifWithThread();
            } else if (msg.what == 1) {
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "运行内存不足，保存失败", Toast.LENGTH_LONG).show();
                VideoGifActivity.this.finish();
            } else if (msg.what == 2) {
                jindudialog.setTitle((String) msg.obj);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//选择视频列表
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries a file path in the "path" extra. Request code 2 carries a
        // PictureSelector result.
        if (requestCode == 1) {//通过"path"返回的视频
            String path = data.getExtras().getString("path");
            if (path == null || path.equals("")) {//无效退出
                return;
            }
            File file = new File(path);
            // Files of 1024 bytes or less are rejected along with missing paths and directories.
            if (!file.exists() || !file.isFile() || file.length() <= 1024) {//小于1k按无效处理
                return;
            }
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();//先测试能否播放
            try {
                mmr.setDataSource(path);
                // Reading the duration also checks that the file is a readable media file before
                // it is handed to the VideoView.
                long durationMs = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                video_gif_seekBar.setMax((int) (durationMs));
                try { mmr.release(); } catch (java.io.IOException e) { }
                video_gif_seekBar.setSlider1Progress(0);
                // The default selection is the first third of the video. For example, a 30000 ms
                // video gets sliders at 0 and 10000 and the label "从0秒到10秒".
                video_gif_seekBar.setSlider2Progress((int) (durationMs / 3));
                video_gif_position.setText("从" + (0) + "秒到" + (durationMs / 3 / 1000) + "秒");
                vv.setVideoPath(path);
                vv.start();
                // sppath is stored only after the file has been validated, so tryMake always works
                // on the last video that loaded successfully.
                sppath = path;
                shipinlDialog.dismiss();
            } catch (RuntimeException e) {
                // A file the retriever cannot read, or one without a duration, is ignored like
                // an invalid one.
                try { mmr.release(); } catch (java.io.IOException e2) { }
            } catch (OutOfMemoryError e1) {
                System.gc();
                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (requestCode == 2) {//选择返回的视频
            if (data != null) {
                try {
                    List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                    if (mediaList == null) {
                        return;
                    }
                    if (mediaList.size() > 0) {
                        // Each returned item is validated and loaded in turn. If several are
                        // valid, the last one replaces the earlier ones as the loaded video.
                        for (LocalMedia localMedia : mediaList) {
                            String path = "";
                            // A cropped item that is not compressed uses its crop path, and any
                            // compressed item uses its compress path. Everything else uses the
                            // Android Q path on Q and newer, or the original path on older
                            // versions.
                            if (localMedia.isCut() && !localMedia.isCompressed()) {
                                path = localMedia.getCutPath();
                            } else if (localMedia.isCompressed() || (localMedia.isCut() && localMedia.isCompressed())) {
                                path = localMedia.getCompressPath();
                            } else {
                                if (SdkVersionUtils.checkedAndroid_Q()) {
                                    path = localMedia.getAndroidQToPath();
                                } else {
                                    path = localMedia.getPath();
                                }
                            }
                            // A null path stops processing of the whole result. A file that fails
                            // the size or type check only skips that item.
                            if (path == null) {
                                Toast.makeText(this, "视频不存在!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            File file = new File(path);
                            if (!file.exists() || !file.isFile() || file.length() <= 1024) {//小于1k按无效处理
                                Toast.makeText(this, "视频不存在!", Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();//先测试能否播放
                            try {
                                mmr.setDataSource(path);
                                long durationMs = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                video_gif_seekBar.setMax((int) (durationMs));
                                try { mmr.release(); } catch (java.io.IOException e) { }
                                video_gif_seekBar.setSlider1Progress(0);
                                video_gif_seekBar.setSlider2Progress((int) (durationMs / 3));
                                video_gif_position.setText("从" + (0) + "秒到" + (durationMs / 3 / 1000) + "秒");
                                vv.setVideoPath(path);
                                vv.start();
                                sppath = path;
                                shipinlDialog.dismiss();
                            } catch (RuntimeException e) {
                                // Unreadable or without a duration: skipped like an invalid file.
                                try { mmr.release(); } catch (java.io.IOException e2) { }
                                Toast.makeText(this, "视频不存在!", Toast.LENGTH_SHORT).show();
                            } catch (OutOfMemoryError e1) {
                                System.gc();
                                Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                } catch (OutOfMemoryError e1) {
                    System.gc();
                    Toast.makeText(this, "内存不足!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears any worker messages still queued, so callbacks that touch dialogs or call
            // finish are not delivered to a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
        if (vv != null) {
            vv.stopPlayback();
        }
    }
}
