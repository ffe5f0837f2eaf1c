package com.lanmeto.dttpzz.publics;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * GIF图片: all frames with their delays, read through GifImageDecoder.
 */
public class GifImage {
    private GifFrame[] frames = new GifFrame[0];

    /**
     * 0 = read, 1 = not a GIF, other values = error
     */
    public int read(InputStream is) {
        GifImageDecoder decoder = new GifImageDecoder();
        int status = decoder.read(is);
        int count = decoder.getFrameCount();
        frames = new GifFrame[count];
        for (int i = 0; i < count; i++) {
            frames[i] = new GifFrame(decoder.getFrame(i), decoder.getDelay(i));
        }
        return status;
    }

    public GifFrame[] getFrames() {
        return frames;
    }

    /**
     * 一帧: a whole picture at the GIF's size and its delay in ms
     */
    public static class GifFrame {
        public Bitmap image;
        public int delay;

        public GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }
}
