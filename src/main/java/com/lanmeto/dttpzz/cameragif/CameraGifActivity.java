/*
 * Lets the user record a short video with either the system camera or the app's own
 * CameraActivity, then turns that recording into a GIF. The flow runs as a chain of dialogs and
 * callbacks: the camera picker, the permission prompts, onActivityResult, a playback-speed wheel,
 * and then frame extraction on a worker thread. The handler carries the result back to the main
 * thread, where GifMaker encodes the frames. The fields sppath, bitmaps and pictruretime pass
 * state between these steps. After a GIF is saved, or its encoding reports failure, the recorded
 * video is deleted; it is also deleted in onDestroy.
 */
package com.lanmeto.dttpzz.cameragif;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.publics.ListDialog;
import com.lanmeto.dttpzz.publics.MessageShowDialog;
import com.lanmeto.dttpzz.publics.ProgressDialog;
import com.lanmeto.dttpzz.publics.VideoTools;
import com.lanmeto.dttpzz.publics.WheelDialog;
import com.lanmeto.dttpzz.publics.gifMakerWithThread.GifMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

//此活动用于选择系统录像或者自带相机进行开启，
public class CameraGifActivity extends AppCompatActivity {
    /**
     * Held as a field so that anonymous listeners and the handler can show toasts and dialogs
     * without naming the outer class.
     */
    private Context context = this;
    /**
     * Path of the current recording; it is set before launching the system camera (request 2) or
     * taken from CameraActivity's result (request 1), and every later step reads from it.
     */
    private String sppath = null;
    /**
     * Frames pulled from the video; a worker thread writes this list, and the main thread reads it
     * only after message 0 arrives, which is sent after the assignment.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Progress dialog created by startMakeGif; the handler and GifMaker callbacks assume it
     * already exists.
     */
    private Dialog jindudialog;
    /**
     * Start of the frame range in milliseconds, passed straight through to frame extraction.
     */
    private int starttime = 0;

    /**
     * End of the range in seconds; tryMake multiplies it by 1000, so frames are taken from 0 to
     * 10000 ms, the same as the 10 s limit given to the system camera.
     */
    private int endtime = 10;

    /**
     * Per-frame time handed to GifMaker, chosen in selectPlayTime; the default of 166 equals
     * videoPeriodTime, the gap between sampled frames.
     */
    private int pictruretime = 200;


    /**
     * Last index picked on the speed wheel; 2 is the middle entry, which also maps to 166.
     */
    private int timeItemSelect = 2;

    private final long videoPeriodTime = 166;//视频取帧间隔，单位毫秒

    /**
     * Created during activity construction with the no-argument constructor, so it is bound to the
     * main looper, and handleMessage may touch dialogs and toasts. Messages: 0 means frames are
     * ready, 1 means extraction failed, 2 carries a String in obj that becomes the dialog title.
     */
    Handler  handler= new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==0)
            {
                //获取图片集和延时时间后的回调
                makeGifWithThread();
            }
            else if (msg.what ==1)
            {
              //出现了内存不足等错误
                System.gc();
                // By the time message 1 arrives, startMakeGif has already shown jindudialog.
                jindudialog.dismiss();
                Toast.makeText(context,"运行内存不足，保存失败",Toast.LENGTH_LONG).show();
                finish();
            }      else if (msg.what ==2) {
                jindudialog.setTitle((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gif);
        // Nothing else starts on creation; the whole flow begins with the camera picker.
        luzhiSelectDialog();
    }
    /**
     * Retry prompt used whenever no usable recording exists; Exit finishes the activity, and
     * Record reopens the camera picker, so the user can loop until a recording works.
     */
    private void makeGifDialog()
    {
        //提示重新录制的弹窗
        MessageShowDialog messageShowDialog =new MessageShowDialog(this);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("您没有录制GIF图片，马上录制吧？");
        messageShowDialog.setButton1Name("退出");
        messageShowDialog.setButton2Name("录制");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                finish();
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                luzhiSelectDialog();
                messageShowDialog.dismiss();
            }
        });

        messageShowDialog.show();
    }
    /**
     * Camera picker: index 0 launches the system video capture with request code 2, index 1
     * launches CameraActivity with request code 1; Cancel finishes the activity.
     */
    private void luzhiSelectDialog()
    {
        ListDialog listDialog=new ListDialog(this,ListDialog.LinearLayoutType,0);
        listDialog.setTitle("请选择相机录制GIF");
        listDialog.setButtonCancelName("退出");
        List<String> datas= new ArrayList<>();
        datas.add("系统相机");
        datas.add( "本应用相机");
        listDialog.setDatas(datas);
        listDialog.setListDialogListener(new ListDialog.OnListDialogListener() {
            @Override
            public void onListDialogSelect(int index) {
              if (index ==0)
              {
                  //AndroidQ之后使用应用专属目录存放录像
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      // From Android Q the video goes in the app-specific external directory,
                      // which needs no storage permission.
                      File file = context.getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
                      if (!file.exists()) {
                          file.mkdir();
                      }
                      sppath = file.getAbsolutePath() + File.separator + "recording.mp4";

                  } else {
                      String path = Environment.getExternalStorageDirectory().getPath() + Publicdata.HUAUN_CUN;
                      File filepath =new File(path);
                      if(!filepath.exists())
                      {
                          filepath.mkdirs();
                      }
                      // The file name is appended directly to the path with no separator added,
                      // unlike the Q branch.
                      sppath = path + "recording.mp4";
                  }
                  //检查相机权限
                  if (ContextCompat.checkSelfPermission(CameraGifActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                      // Runs only when camera permission is already granted; otherwise the
                      // explanation dialog is shown, and the permission result later reopens this
                      // picker.
                      Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                      //适配安卓7.0
                      Uri imageUri;
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
                          imageUri = FileProvider.getUriForFile(CameraGifActivity.this, CameraGifActivity.this.getApplicationContext().getPackageName() + ".fileprovider", new File(sppath));
                      } else {    //否则使用Uri.fromFile(file)方法获取Uri
                          imageUri = Uri.fromFile(new File(sppath));
                      }

                      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                      // Limits the recording to 10 seconds, matching endtime.
                      intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
                      intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                      // Request code 2 returns no path in its Intent; onActivityResult relies on
                      // sppath as set above.
                      startActivityForResult(intent, 2);
                  }
                  else {
                      myRequestPermission();
                  }
              }else if (index == 1)
              {
                  // Below Android M permissions are granted at install time, so CameraActivity is
                  // launched without a runtime check.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                      if (ContextCompat.checkSelfPermission(CameraGifActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                          Intent intent =new Intent();
                          intent.setClass(CameraGifActivity.this, CameraActivity.class);
                          // Request code 1: CameraActivity is expected to return its file path
                          // under the extra "path".
                          startActivityForResult(intent,1);
                      } else {
                          myRequestPermission();

                      }
                  } else {

                      Intent intent =new Intent();
                      intent.setClass(CameraGifActivity.this, CameraActivity.class);
                      startActivityForResult(intent,1);
                  }
              }
                // The picker is dismissed after any selection, including the branch that shows the
                // permission dialog.
                listDialog.dismiss();
            }

            @Override
            public void onButtonCancel() {
                finish();
                listDialog.dismiss();
            }
        });
        listDialog.show();
    }
    /**
     * Explains the camera permission before the system prompt; declining finishes the activity.
     */
    private void myRequestPermission() {
        MessageShowDialog messageShowDialog= new MessageShowDialog(this);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage( "APP需要你的允许才能打开相机，用于录像和拍照以制作动图图片，如果你需要继续使用该功能请允许下一步弹出的相机权限请求");
        messageShowDialog.setButton1Name("取消授权");
        messageShowDialog.setButton2Name("开始授权");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
              finish();
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {

                List<String> permissions = new ArrayList<String>();
                permissions.add(Manifest.permission.CAMERA);
                String[] permission = new String[permissions.size()];
                permissions.toArray(permission);
                // The result arrives in onRequestPermissionsResult with requestCode
                // Publicdata.CAMERA.
                requestPermissions(permission, Publicdata.CAMERA);
                messageShowDialog.dismiss();
            }
        });

        messageShowDialog.show();

    }
    /**
     * Shows the progress dialog and starts extraction; the rest continues asynchronously through
     * the handler.
     */
    private void startMakeGif()
    {

jindudialog=new ProgressDialog(context);
jindudialog.setTitle("保存中，请耐心等待...");
jindudialog.show();
// This catch covers only errors raised while starting the worker; out-of-memory during extraction
// comes back as handler message 1.
try {
    //开始制作GIF

        tryMake(sppath);

}
catch (OutOfMemoryError outOfMemoryError)
{
    System.gc();
    Toast.makeText(this, "内存不足,运行异常!", Toast.LENGTH_SHORT).show();
}
    }
    private void tryMake(String filepath)
    {
        //开始获取图片集和延时时间
        getBitmapsAndDelayTimes(filepath,starttime,endtime*1000);
    }
    /**
     * Runs on a new thread because decoding frames from the video is slow; the result is reported
     * only through handler messages 0 and 1.
     */
    private void getBitmapsAndDelayTimes(String fromFile,long startMillSeconds,long endMillSeconds) {
        //转换成图片集和显示延时成员
        new Thread() {
            @Override
            public void run() {
                try {
                    // Releases the previous frame list before new frames are decoded, so two sets
                    // are not held at once.
                    if (bitmaps != null) {
                        bitmaps.clear();
                        bitmaps = null;
                    }
                    // Samples one frame every 166 ms; a 10 s clip gives about 60 bitmaps, all held
                    // in memory at once, which is why OutOfMemoryError is caught separately.
                    bitmaps = VideoTools.getBitmapsFromVideo(handler,fromFile, startMillSeconds, endMillSeconds, videoPeriodTime);
                        //发送获取数据完成的信号
                        handler.sendEmptyMessage(0);//这时候我们就开始制作Gif了

                } catch (OutOfMemoryError e) {
                    //出现了内存不足的错误
                    //发送失败信号
                    handler.sendEmptyMessage(1);
                    return;
                }
                catch (Exception e)
                {
                    //发送失败信号
                    handler.sendEmptyMessage(1);
                    return;
                }
            }
        }.start();
    }
//这个是开启了线程的GIF制作类
    private void makeGifWithThread()
    {
        // Encodes with a pool of 17 threads; the callbacks below update jindudialog, which
        // startMakeGif created.
        GifMaker gifMaker=new GifMaker(this, Executors.newFixedThreadPool(17));//开启17个线程
        gifMaker.makeGifInThread(bitmaps, pictruretime, new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed(String gifpath) {
                // Success is confirmed by checking that the file exists, not just by the callback
                // firing.
                if (new File(gifpath).exists()) {
                    jindudialog.setTitle("保存成功！");
                    Toast.makeText(context, "保存成功！", Toast.LENGTH_LONG).show();
                    jindudialog.setCancelable(true);
                    jindudialog.dismiss();
                    // Asks the media scanner to index the new GIF so it shows up in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + gifpath)));
                    // Opens the result with request code 1010; this activity then finishes, so it
                    // never handles that result.
                    ImageShowActivity.startActivity(CameraGifActivity.this, gifpath, 1010);


                    //删除视频所对应的缓存
                    deleteVideo();
                    finish();
                } else {
                    jindudialog.setTitle("保存失败！");
                    Toast.makeText(context, "保存失败！", Toast.LENGTH_LONG).show();
                    jindudialog.setCancelable(true);
                    jindudialog.dismiss();
                    //删除视频所对应的缓存
                    deleteVideo();
                    makeGifDialog();
                }
                // Runs after both branches and frees the frame memory, whether the activity
                // finishes or the user retries.
                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
            }

            @Override
            public void onMakeProgress(String progressStr) {
                jindudialog.setTitle("进度 " + progressStr );
            }

            @Override
            public void onMakeError() {
                // On error the activity finishes without deleting the video, though onDestroy
                // deletes it afterwards.
                System.gc();
                jindudialog.dismiss();
                Toast.makeText(context, "出错了，保存失败", Toast.LENGTH_LONG).show();
                if (bitmaps != null) {
                    bitmaps.clear();
                    bitmaps = null;
                }
                finish();
            }
        });
    }
    /**
     * Removes the recording at sppath; it does nothing when the path is null, empty or the file is
     * already gone.
     */
    private void deleteVideo() {
        //删除视频所对应的缓存
        if (sppath != null && !sppath.equals("")) {
            File file =new File(sppath);
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    //6.0以请求后返回的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If every permission is granted, the camera picker is shown again so the user can choose
        // a camera.
        if (hasAllPermissionsGranted(grantResults)) {
            Toast.makeText(context, "获取权限成功", Toast.LENGTH_SHORT).show();
            luzhiSelectDialog();
        } else {

            // A denial for any other request code does nothing more, and the activity stays open
            // with no dialog.
            if (requestCode == Publicdata.CAMERA) {
                Permissiondialog("相机拍照");
            }

        }

    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // An empty result array counts as all granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    /**
     * Shown after a denial, with the permission name filled into the message; it is not
     * cancelable, so the user must pick one of the two buttons.
     */
    private void Permissiondialog(String permissionName) {
        //这里开始用于弹窗
        MessageShowDialog messageShowDialog = new MessageShowDialog(this);
        messageShowDialog.setCancelable(false);
        messageShowDialog.setTitle("提示");
        messageShowDialog.setMessage("你已关闭了本应用的" + permissionName + "权限，需要去手机设置对本应用打开" + permissionName + "权限才能正常打开相机");
        messageShowDialog.setButton1Name("取消");
        messageShowDialog.setButton2Name("打开权限");
        messageShowDialog.setMessageShowDialogListener(new MessageShowDialog.OnMessageShowDialogListener() {
            @Override
            public void onButton1Click() {
                finish();
                messageShowDialog.dismiss();
            }

            @Override
            public void onButton2Click() {
                Toast.makeText(context, "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // The picker is reopened behind the settings screen, so on return the user can try
                // again; the permission is checked again on the next selection.
                luzhiSelectDialog();
                messageShowDialog.dismiss();

            }
        });

        messageShowDialog.show();
    }
    //相机录制返回的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 takes its path from the returned Intent; request 2 reuses the sppath set
        // before launch.
        if (requestCode == 1)
        {
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                sppath = bundle.getString("path");
                if (sppath != null && !sppath.equals("")) {
                    File file = new File(sppath);
                    // A recording must be a regular file larger than 10 × 1024 = 10240 bytes;
                    // anything smaller is treated as a failed recording.
                    if (sppath != null && !sppath.equals("") && file.exists() && file.isFile() && file.length() > 1024 * 10) {
                        selectPlayTime();
                    }
                    else
                    {
                        //文件不存在或者为空
                        makeGifDialog();
                    }
                } else {
                    makeGifDialog();
                }
            } else {
                makeGifDialog();
            }
        }
            // For the system camera the returned data is not read; the file written to
            // EXTRA_OUTPUT is checked instead.
            if (requestCode == 2) {
                //录像
                if (sppath != null && !sppath.equals("")) {
                    File file = new File(sppath);
                    if (sppath != null && !sppath.equals("") && file.exists() && file.isFile() && file.length() > 1024 * 10) {
                        selectPlayTime();
                    }
                    else
                    {
                        //文件不存在或者为空
                        makeGifDialog();
                    }
                } else {
                    makeGifDialog();
                }
            }

    }
    /**
     * Reads the clip length, rejects clips of 1000 ms or less, and otherwise asks for a playback
     * speed that sets pictruretime before startMakeGif runs.
     */
    private void selectPlayTime()
    {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            // A missing or unreadable file throws a RuntimeException here, which leads to the
            // retry prompt.
            retr.setDataSource(sppath);
            String durationMs = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The retriever is released as soon as the duration is read, and release declares
            // IOException, hence the empty catch.
            try { retr.release(); } catch (java.io.IOException e) { }
            // If the duration metadata is absent, parseLong throws NumberFormatException, a
            // RuntimeException, so it is caught below.
            long minisec = Long.parseLong(durationMs);
            if (minisec > 1000) {
                WheelDialog wheelDialog=new WheelDialog(context);
                wheelDialog.setCancelable(false);
                wheelDialog.setTitle("提示");
                wheelDialog.setMessage("请选择GIF播放速度");
                List<String> items = new ArrayList<>();
                items.add("很快");
                items.add( "较快");
                items.add("中等");
                items.add( "较慢");
                items.add("很慢");
                wheelDialog.setDatas(items ,3,"",2);
                wheelDialog.setButton1Name("默认");
                wheelDialog.setButton2Name("确定");
                wheelDialog.setOnWheelDialogListener(new WheelDialog.OnWheelDialogListener() {
                    @Override
                    public void onButton1Click(int index_select) {
                        // The default button ignores the wheel and uses 166, the same as the
                        // middle entry.
                        pictruretime = 166;
                        startMakeGif();
                        wheelDialog.dismiss();
                    }

                    @Override
                    public void onButton2Click(int index_select) {
                        timeItemSelect=index_select;
                        if (timeItemSelect < 2) {
                            // Faster entries get shorter frame times: index 0 gives 55 and index 1
                            // gives 110.
                            pictruretime = (timeItemSelect + 1) * 55;
                        }
                        else if (timeItemSelect > 2)
                        {
                            // Slower entries: index 3 gives 83 × 2 + 166 = 332 and index 4 gives
                            // 83 × 3 + 166 = 415.
                            pictruretime = 83 * (timeItemSelect - 1) + 166;
                        }
                        else {
                            pictruretime = 166;
                        }
                        startMakeGif();
                        wheelDialog.dismiss();
                    }
                });

                wheelDialog.show();
            } else {
                Toast.makeText(this, "录制时间太短!", Toast.LENGTH_SHORT).show();
                makeGifDialog();
            }
        } catch (RuntimeException ex) {
            // A recording the retriever cannot read, or one without a duration, is offered for
            // retry like a missing one.
            try { retr.release(); } catch (java.io.IOException e) { }
            makeGifDialog();
        }
    }
    @Override

    protected void onDestroy() {
        super.onDestroy();
     if (handler !=null)
     {
         // Drops pending messages so that a late message 0 or 1 cannot start encoding or touch the
         // dialog after the activity is gone.
         handler.removeCallbacksAndMessages(null);//移除尚未处理的消息
     }
       // Deletes the recording on every exit path that ends in destruction, including back-outs
       // and errors.
       deleteVideo();
    }



}
