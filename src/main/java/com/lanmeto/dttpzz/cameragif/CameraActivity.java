/*
 * Full-screen portrait screen that hosts a JCameraView in record-only mode and hands the outcome
 * back to the caller. Videos are saved to a cache folder, which is created here if missing. Every
 * exit sets RESULT_OK with a "path" extra: the saved picture path, the recorded video url, or an
 * empty string. The empty string comes back when the camera fails, the left button is pressed or
 * back is pressed. Callers must therefore tell cancel from success by the path, not the result
 * code.
 */
package com.lanmeto.dttpzz.cameragif;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmeto.camera.JCameraView;
import com.lanmeto.camera.listener.ClickListener;
import com.lanmeto.camera.listener.ErrorListener;
import com.lanmeto.camera.listener.JCameraListener;
import com.lanmeto.camera.util.DeviceUtil;
import com.lanmeto.camera.util.FileUtil;
import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;

import java.io.File;

public class CameraActivity extends AppCompatActivity {

    private JCameraView jCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window; onStart adds the navigation-bar flags as well.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);

        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        String Path = Environment.getExternalStorageDirectory().getPath();
        String huancunpath;
        // From Android Q the app-specific external files folder is used, and below Q a folder
        // under the external storage root. Either way it is created before being handed to the
        // view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            huancunpath = this.getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ).getAbsolutePath();
        }else {
            huancunpath = Path + Publicdata.HUAUN_CUN;
        }
        File file = new File(huancunpath);
        if(!file.exists()){
            file.mkdirs();
        }
        jCameraView.setSaveVideoPath(huancunpath);
        //设置只能拍照或只能录像
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        jCameraView.setTip("长按录制");
        jCameraView.setMediaQuality(1600000);
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //打开Camera失败回调
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path","");
                intent.putExtras(bundle);
                setResult( RESULT_OK, intent );
                CameraActivity.this.finish();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(CameraActivity.this, "需要录音权限！", Toast.LENGTH_SHORT).show();
            }
        });
        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                String path=FileUtil.saveBitmap("动态图片制作",bitmap);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path",path);
                intent.putExtras(bundle);
                setResult( RESULT_OK, intent );
                CameraActivity.this.finish();

            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                Log.i("CJT", "url = " + url + ", Bitmap = " + FileUtil.saveBitmap("动态图片制作", firstFrame));
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path",url);
                intent.putExtras(bundle);
                setResult( RESULT_OK, intent );
                CameraActivity.this.finish();
            }
        });
        //左边按钮点击事件
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("path","");
                intent.putExtras(bundle);
                setResult( RESULT_OK, intent );
                CameraActivity.this.finish();
            }
        });
        //右边按钮点击事件
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The right button only shows a toast and returns no result.
                Toast.makeText(CameraActivity.this, "Right", Toast.LENGTH_SHORT).show();
            }
        });
        Log.i("CJT",DeviceUtil.getDeviceModel());
    }

    @Override
    protected void onStart() {
        super.onStart();
        //设置全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Run in onStart so the immersive flags are reapplied each time the screen becomes
            // visible; older systems below KitKat only hide the status bar.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view's onResume and onPause are forwarded in step with the activity's own.
        jCameraView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys other than back take the normal route.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        // Back on its down event finishes with an empty path, the same as the left button.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()!= KeyEvent.ACTION_UP){
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("path","");
            intent.putExtras(bundle);
            setResult( RESULT_OK, intent );
            CameraActivity.this.finish();
            return false;
        }
        // The back up event is swallowed without calling super, so the default back handling never
        // runs.
        return false;
    }
}
