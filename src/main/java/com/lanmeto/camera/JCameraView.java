/*
 * Camera widget that inflates its layout, shows the back camera's preview on a SurfaceView and
 * turns touches on the shutter button into a still capture or an mp4 recording. The host must
 * forward its onResume and onPause so the camera is opened and released. The preview starts only
 * when the camera is open and the surface exists, so whichever of onResume and surfaceCreated
 * comes last starts it. A capture or finished recording goes to the JCameraListener through
 * confirmState, while a failed recording goes through resetState, which deletes the file and
 * restarts the preview. The recorder borrows the camera by unlocking it, and releaseRecorder locks
 * it back.
 */
package com.lanmeto.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.camera.listener.ClickListener;
import com.lanmeto.camera.listener.ErrorListener;
import com.lanmeto.camera.listener.JCameraListener;
import com.lanmeto.camera.view.CameraView;
import com.lanmeto.dttpzz.R;

import java.io.File;
import java.io.IOException;

/**
 * Camera screen: preview from the back camera, tap the button to take a picture, hold it to
 * record an mp4 into the save folder. Results go to the JCameraListener.
 */
public class JCameraView extends FrameLayout implements CameraView, SurfaceHolder.Callback {
    //setFeatures: 只能拍照、只能录像、两者都可以
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    /**
     * Compared against features on each shutter ACTION_DOWN. Any value other than the
     * recorder-only and both modes acts like capture only: no recording starts and ACTION_UP takes
     * a picture.
     */
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;
    //resetState 和 confirmState 的类型
    public static final int TYPE_PICTURE = 0x001;
    /**
     * Passed to resetState and confirmState; only TYPE_VIDEO makes resetState delete the file at
     * videoPath.
     */
    public static final int TYPE_VIDEO = 0x002;
    //两者都可以时，按住多久开始录像（毫秒）
    private static final int LONG_PRESS_TIME = 500;

    private SurfaceView surfaceView;
    private ImageView photoView;
    private TextView tipView;

    /**
     * Null while paused or when opening failed, and every method that touches it checks for null
     * first.
     */
    private Camera camera;
    /**
     * Created only inside startRecord and cleared by releaseRecorder.
     */
    private MediaRecorder recorder;
    /**
     * Set and cleared by the SurfaceHolder callbacks; startPreviewCallback does nothing while it
     * is false.
     */
    private boolean surfaceReady = false;
    /**
     * True only after recorder.start succeeded; the shutter's release checks it to choose between
     * stopping a recording and taking a picture.
     */
    private boolean recording = false;

    /**
     * startRecord builds each file name from this folder, so it must be set before the first
     * recording.
     */
    private String saveVideoPath;
    /**
     * Path of the current or last video; resetState deletes that file for a video and clears the
     * field.
     */
    private String videoPath;
    /**
     * Kept until confirmState passes it on; resetState drops both this and firstFrame.
     */
    private Bitmap captureBitmap;
    private Bitmap firstFrame;
    private int features = BUTTON_STATE_BOTH;
    /**
     * Bits per second given to setVideoEncodingBitRate; 1600000 is 1.6 Mbit/s.
     */
    private int mediaQuality = 1600000;

    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    /**
     * One shared instance, so removeCallbacks can cancel a pending long-press start on release or
     * pause.
     */
    private final Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the parent attaches the layout's children here, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.camera_view, this);
        surfaceView = findViewById(R.id.camera_preview);
        photoView = findViewById(R.id.camera_photo);
        tipView = findViewById(R.id.camera_tip);
        // With this callback, surfaceCreated can start the preview if the camera is already open.
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击预览对焦
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The touch point is passed, but handlerFoucs ignores it and only asks for
                    // autofocus.
                    handlerFoucs(event.getX(), event.getY());
                }
                // Returning true consumes the gesture, so later events keep coming to this
                // listener.
                return true;
            }
        });
        findViewById(R.id.camera_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        findViewById(R.id.camera_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick();
                }
            }
        });
        findViewById(R.id.camera_button).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // In recorder-only mode a press starts recording at once. In both mode it
                    // schedules startRecordRunnable after LONG_PRESS_TIME. For capture only, the
                    // press does nothing.
                    case MotionEvent.ACTION_DOWN:
                        if (features == BUTTON_STATE_ONLY_RECORDER) {
                            startRecord();
                        } else if (features == BUTTON_STATE_BOTH) {
                            postDelayed(startRecordRunnable, LONG_PRESS_TIME);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A release first removes a pending start, so in both mode a press shorter
                        // than 500 ms never records and takes a picture on ACTION_UP instead. A
                        // cancel only stops a running recording and never captures.
                        removeCallbacks(startRecordRunnable);
                        if (recording) {
                            stopRecord();
                        } else if (features != BUTTON_STATE_ONLY_RECORDER && event.getAction() == MotionEvent.ACTION_UP) {
                            takePicture();
                        }
                        break;
                }
                return true;
            }
        });
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int state) {
        features = state;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        leftClickListener = clickListener;
    }

    public void setRightClickListener(ClickListener clickListener) {
        rightClickListener = clickListener;
    }

    //随Activity的onResume打开相机，打不开时回调onError
    public void onResume() {
        // Camera.open() with no argument opens the first back-facing camera and returns null if
        // there is none. It throws a RuntimeException when the camera cannot be connected, and
        // that case is handled like null.
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        // If the surface doesn't exist yet, this returns, and surfaceCreated starts the preview
        // later.
        startPreviewCallback();
    }

    //随Activity的onPause放弃未完成的录像并释放相机
    public void onPause() {
        // Cancels a pending long-press start so it cannot run after the camera is released.
        removeCallbacks(startRecordRunnable);
        if (recording) {
            // An interrupted recording is released without stop and its file deleted, so no
            // partial video reaches the listener.
            recording = false;
            releaseRecorder();
            new File(videoPath).delete();
        }
        if (camera != null) {
            // The field is nulled after release, so later calls see the camera as closed.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecord() {
        // A second start during a recording is ignored, and nothing happens while the camera is
        // closed.
        if (camera == null || recording) {
            return;
        }
        // For example, folder /sdcard/v at time 12345 gives /sdcard/v/video_12345.mp4.
        videoPath = saveVideoPath + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        try {
            // The size is read while the camera is still locked, so the video uses the size the
            // preview already has.
            Camera.Size size = camera.getParameters().getPreviewSize();
            // MediaRecorder.setCamera needs the camera unlocked; releaseRecorder locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            //GIF没有声音，只录画面
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // MediaRecorder needs this order: source, output format, encoder and its settings,
            // then prepare and start. A wrong order throws an IllegalStateException, which the
            // catch below handles.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(size.width, size.height);
            recorder.setVideoEncodingBitRate(mediaQuality);
            //竖屏后置摄像头
            recorder.setOrientationHint(90);
            // The recorder uses the preview surface, so the picture stays on screen while
            // recording.
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.setOutputFile(videoPath);
            recorder.prepare();
            recorder.start();
            // Set only after start succeeded, so any failure above leaves recording false.
            recording = true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // A failure releases the recorder, which relocks the camera, and resetState deletes
            // the partial file and restarts the preview.
            releaseRecorder();
            resetState(TYPE_VIDEO);
        }
    }

    private void stopRecord() {
        // Cleared before stop, so even a failing stop leaves the widget ready for the next press.
        recording = false;
        try {
            // stop throws a RuntimeException when no valid data was recorded, for example on a
            // very short hold.
            recorder.stop();
        } catch (RuntimeException e) {
            //录制时间太短，没有数据
            releaseRecorder();
            resetState(TYPE_VIDEO);
            return;
        }
        releaseRecorder();
        // The recorder is released before the file is read back. The frame is null when the file
        // cannot be read.
        firstFrame = getFirstFrame(videoPath);
        confirmState(TYPE_VIDEO);
    }

    private void releaseRecorder() {
        // The camera is locked again together with releasing the recorder, which gives it back to
        // this process for preview, capture and autofocus.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * getFrameAtTime() with no time returns a frame chosen by the platform. A RuntimeException
     * from setDataSource or decoding gives null.
     */
    private Bitmap getFirstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The retriever is released in every case, including the early return.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        // Only the JPEG callback is given. The preview stops after the picture is taken and stays
        // stopped until resetState calls startPreviewCallback.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The JPEG bytes are decoded and turned 90 degrees to match the portrait display
                // orientation; for example, 4000x3000 becomes 3000x4000.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                Matrix matrix = new Matrix();
                matrix.setRotate(90);
                captureBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                showPicture(captureBitmap, true);
                confirmState(TYPE_PICTURE);
            }
        });
    }

    @Override
    public void startPreviewCallback() {
        // Called from both onResume and surfaceCreated, and only the call that finds both
        // conditions true starts the preview.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            // Turns the preview 90 degrees for the portrait screen, matching the 90-degree turn
            // applied to pictures and video.
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handlerFoucs(float x, float y) {
        // Returns false when the camera is closed or autoFocus throws a RuntimeException. With a
        // null callback, the focus result is not reported.
        if (camera == null) {
            return false;
        }
        try {
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    @Override
    public void showPicture(Bitmap bitmap, boolean isVertical) {
        // Portrait pictures fill the view and are cropped at the edges; others are fitted whole.
        photoView.setScaleType(isVertical ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        photoView.setImageBitmap(bitmap);
        photoView.setVisibility(VISIBLE);
    }

    //不播放视频，只显示第一帧
    @Override
    public void playVideo(Bitmap firstFrame, String url) {
        // Shows the given frame as a still; url is not used.
        showPicture(firstFrame, true);
    }

    @Override
    public void stopVideo() {
        photoView.setVisibility(GONE);
    }

    //丢弃拍摄结果，回到预览
    @Override
    public void resetState(int type) {
        // Only a video has a file to delete. Clearing videoPath keeps a second reset from deleting
        // anything.
        if (type == TYPE_VIDEO && videoPath != null) {
            new File(videoPath).delete();
            videoPath = null;
        }
        captureBitmap = null;
        firstFrame = null;
        photoView.setVisibility(GONE);
        // Restarts the preview that takePicture left stopped.
        startPreviewCallback();
    }

    //把拍摄结果交给JCameraListener
    @Override
    public void confirmState(int type) {
        // With no listener, the result is neither delivered nor cleared and stays until
        // resetState.
        if (jCameraListener == null) {
            return;
        }
        if (type == TYPE_PICTURE) {
            jCameraListener.captureSuccess(captureBitmap);
        } else if (type == TYPE_VIDEO) {
            // firstFrame may be null when getFirstFrame could not read the file.
            jCameraListener.recordSuccess(videoPath, firstFrame);
        }
    }

    @Override
    public void setTip(String tip) {
        tipView.setText(tip);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreviewCallback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes; the camera is left for onPause to release.
        surfaceReady = false;
    }
}
