package com.lanmeto.dttpzz.publics;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码: reads every frame through glide's StandardGifDecoder. Each frame is a whole picture at
 * the GIF's size, with its delay in ms.
 */
public class GifImageDecoder {
    public static final int STATUS_OK = GifDecoder.STATUS_OK;
    public static final int STATUS_FORMAT_ERROR = GifDecoder.STATUS_FORMAT_ERROR;
    public static final int STATUS_OPEN_ERROR = GifDecoder.STATUS_OPEN_ERROR;

    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    /**
     * Reads and closes the stream. Returns 0 when read, 1 when it is not a GIF, other values on
     * errors.
     */
    public int read(InputStream is) {
        frames.clear();
        delays.clear();
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return STATUS_OPEN_ERROR;
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        decoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        int status = decoder.read(data);
        if (status == STATUS_FORMAT_ERROR || status == STATUS_OPEN_ERROR) {
            return status;
        }
        int count = decoder.getFrameCount();
        for (int i = 0; i < count; i++) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame == null) {
                break;
            }
            frames.add(frame);
            delays.add(decoder.getDelay(i));
        }
        decoder.clear();
        // The library reads data that holds no GIF as OK with no frame: that is not a GIF either.
        return frames.isEmpty() ? STATUS_FORMAT_ERROR : status;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public Bitmap getFrame(int n) {
        return frames.get(n);
    }

    /** 第n帧的延迟, in ms */
    public int getDelay(int n) {
        return delays.get(n);
    }

    /** Every frame gets a bitmap of its own, so none is reused or recycled by the decoder. */
    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
