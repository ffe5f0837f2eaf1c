/*
 * Declares what a camera screen must offer: preview callbacks, tap-to-focus, picture display,
 * video playback and stop, state reset and confirmation, and tip text.
 */
package com.lanmeto.camera.view;

import android.graphics.Bitmap;

public interface CameraView {
    void startPreviewCallback();
    boolean handlerFoucs(float x, float y);
    void showPicture(Bitmap bitmap, boolean isVertical);
    void playVideo(Bitmap firstFrame, String url);
    void stopVideo();
    void resetState(int type);
    void confirmState(int type);
    void setTip(String tip);
}
