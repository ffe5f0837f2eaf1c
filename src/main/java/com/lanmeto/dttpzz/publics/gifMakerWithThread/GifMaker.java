/*
 * Turns a list of bitmaps into an animated GIF file. The caller's frames are filtered, and each
 * one is scaled on the given pool to the first frame's size. One last pool task then encodes the
 * scaled frames in input order with their own delays, writes a new file, and from Android Q copies
 * it into MediaStore. Every listener call is posted to the main thread: one progress post per
 * frame, then success or error. Each call shuts the pool down, so an instance's pool takes work
 * from one call only.
 */
package com.lanmeto.dttpzz.publics.gifMakerWithThread;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.lanmeto.dttpzz.Publicdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * 用线程池生成GIF: frames are brought to one size on the pool, then encoded in order into a new
 * .gif in the picture folder (Publicdata.tupianpath). Listeners are called on the main thread.
 */
public class GifMaker {
    /**
     * Set from the application context in the constructor. It is used on pool threads for the
     * storage folders and the content resolver.
     */
    private final Context context;
    private final ExecutorService executor;
    /**
     * Every listener call goes through this handler, so listener methods run on the main thread
     * whichever pool thread finishes.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GifMaker(Context context, ExecutorService executor) {
        this.context = context.getApplicationContext();
        this.executor = executor;
    }

    /**
     * Gives every frame the same delay. For example, 3 bitmaps and delayMs 100 give delays [100,
     * 100, 100]. With null bitmaps, delays stay null, and the other overload turns that into
     * onMakeError.
     */
    public void makeGifInThread(List<Bitmap> bitmaps, int delayMs, OnGifMakerListener listener) {
        List<Integer> delays = null;
        if (bitmaps != null) {
            delays = new ArrayList<>();
            for (int i = 0; i < bitmaps.size(); i++) {
                delays.add(delayMs);
            }
        }
        makeGifInThread(bitmaps, delays, listener);
    }

    /**
     * delaysMs.get(i) is how long frame i shows. Null frames are left out with their delays; a
     * null or empty list ends in onMakeError. The pool is shut down once the work is queued.
     */
    public void makeGifInThread(List<Bitmap> bitmaps, final List<Integer> delaysMs, final OnGifMakerListener listener) {
        final List<Bitmap> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        if (bitmaps != null && delaysMs != null) {
            // Stops at the shorter list, so bitmaps without a delay, or delays without a bitmap,
            // are dropped. Frames and delays stay index-aligned because a recycled or null bitmap
            // skips both entries.
            for (int i = 0; i < bitmaps.size() && i < delaysMs.size(); i++) {
                if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                    frames.add(bitmaps.get(i));
                    delays.add(delaysMs.get(i));
                }
            }
        }
        // The pool is shut down on this path too, so it ends the same way as the success path. The
        // listener must not be null, because the posted error calls it.
        if (frames.isEmpty()) {
            executor.shutdown();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMakeError();
                }
            });
            return;
        }
        // The first frame sets the GIF's size.
        final int width = frames.get(0).getWidth();
        final int height = frames.get(0).getHeight();
        // Futures are kept in submission order, so encode reads frames in input order even when
        // scaling finishes out of order.
        final List<Future<Bitmap>> sized = new ArrayList<>();
        for (final Bitmap frame : frames) {
            sized.add(executor.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    // A frame already at the target size goes through uncopied. Otherwise it is
                    // stretched to the exact size, so a 960x640 frame becomes 480x320 when the
                    // first frame is 480x320, and an aspect ratio that differs is not kept.
                    if (frame.getWidth() == width && frame.getHeight() == height) {
                        return frame;
                    }
                    return Bitmap.createScaledBitmap(frame, width, height, true);
                }
            }));
        }
        // Queued after the frames, so it only waits on work that is already taken or ahead of it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                encode(sized, delays, width, height, listener);
            }
        });
        // shutdown lets the queued scale and encode tasks run, but rejects any task submitted
        // later.
        executor.shutdown();
    }

    /**
     * Runs on a pool thread and blocks on each future's get(). A scale task that threw arrives as
     * an ExecutionException, so it ends in the catch block like any encoding failure.
     */
    private void encode(List<Future<Bitmap>> sized, List<Integer> delays, int width, int height, final OnGifMakerListener listener) {
        File gifFile = null;
        try {
            gifFile = newGifFile();
            OutputStream out = new FileOutputStream(gifFile);
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            // A repeat count of 0 makes the GIF loop without end.
            encoder.setRepeat(0);
            encoder.setSize(width, height);
            // When start returns false, the throw sends control to the catch block, which deletes
            // the new file and reports an error.
            if (!encoder.start(out)) {
                throw new IllegalStateException("gif encoder did not start");
            }
            int count = sized.size();
            for (int i = 0; i < count; i++) {
                // The delay is set before addFrame because the encoder applies it to the next
                // frame added.
                encoder.setDelay(delays.get(i));
                encoder.addFrame(sized.get(i).get());
                // With 5 frames, the second pass posts "2/5". The string is final so the posted
                // Runnable can capture it.
                final String progress = (i + 1) + "/" + count;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMakeProgress(progress);
                    }
                });
            }
            // finish writes the GIF trailer. The stream is closed before the copy so the whole
            // file is on disk for copyToMediaStore.
            encoder.finish();
            out.close();
            // Copy failures are logged inside copyToMediaStore and do not reach the catch block,
            // so success is still reported with the app's own file path.
            copyToMediaStore(gifFile);
            final String path = gifFile.getAbsolutePath();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMakeGifSucceed(path);
                }
            });
        } catch (Throwable e) {
            // OutOfMemoryError included
            e.printStackTrace();
            // gifFile is still null when newGifFile threw. Otherwise the partly written file is
            // removed so the folder does not list a broken GIF.
            if (gifFile != null) {
                gifFile.delete();
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMakeError();
                }
            });
        }
    }

    /**
     * A new file in the folder Publicdata.tupianpath lists.
     */
    private File newGifFile() {
        File dir;
        // From Q, the folder is the app-specific external files directory. Below Q, it is a folder
        // under the shared storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dir = context.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ);
        } else {
            dir = new File(Environment.getExternalStorageDirectory().getPath() + Publicdata.PIC_FILE_PATH);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name has one-second resolution. A second GIF in the same second gets "_1", then
        // "_2", and so on, until the name is unused.
        String name = "GIF_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = new File(dir, name + ".gif");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".gif");
        }
        return file;
    }

    /**
     * From Android Q a copy goes to Pictures/动态图片制作/ through MediaStore; a media store that
     * doesn't answer leaves the saved GIF as it is.
     */
    private void copyToMediaStore(File gifFile) {
        // Below Q the GIF already sits in shared storage, so no copy is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, gifFile.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/动态图片制作/");
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider makes no entry; nothing is copied then.
            if (uri == null) {
                return;
            }
            OutputStream out = resolver.openOutputStream(uri);
            InputStream in = new FileInputStream(gifFile);
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            Log.w("GifMaker", "媒体库保存失败", e);
        }
    }

    /**
     * onMakeProgress gets "done/total" strings. Each make call ends in exactly one of
     * onMakeGifSucceed or onMakeError.
     */
    public interface OnGifMakerListener {
        void onMakeGifSucceed(String path);

        void onMakeProgress(String progress);

        void onMakeError();
    }
}
