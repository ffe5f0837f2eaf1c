package com.lanmeto.camera.listener;

/**
 * Click on one of JCameraView's side buttons.
 */
public interface ClickListener {
    void onClick();
}
