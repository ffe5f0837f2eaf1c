package com.lanmeto.camera.listener;

import android.graphics.Bitmap;

/**
 * Results of JCameraView: a captured picture, or the recorded video's path and its first frame
 * (null when it cannot be read).
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
