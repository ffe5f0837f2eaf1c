package com.lanmeto.camera.listener;

/**
 * onError: the camera could not be opened. AudioPermissionError: recording sound was refused.
 */
public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
