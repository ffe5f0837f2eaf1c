/*
 * Tests GifMaker run on an explicit executor. make starts makeGifInThread, waits for the pool to
 * terminate, and idles the main looper so posted callbacks reach the listener, which records
 * events and the last path. The first test checks that a null frame is dropped along with its
 * delay and that a frame of another size is scaled to the first's size. It also checks one
 * progress event per frame, the saved file in the picture folder, and a new name for a second GIF.
 * The second test checks that null frames give only an error and no file.
 */
package com.lanmeto.dttpzz.publics.gifMakerWithThread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.publics.GifImageDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GifMakerTest {
    /**
     * Callbacks in arrival order, so the checks cover ordering as well as content.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Last path passed to onMakeGifSucceed; stays null if only an error arrives.
     */
    private String gifPath;

    private final GifMaker.OnGifMakerListener listener = new GifMaker.OnGifMakerListener() {
        @Override
        public void onMakeGifSucceed(String path) {
            gifPath = path;
            events.add("succeed");
        }

        @Override
        public void onMakeProgress(String progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onMakeError() {
            events.add("error");
        }
    };

    private static Bitmap frame(int w, int h, int color) {
        int[] pixels = new int[w * h];
        // A solid color per frame keeps the frames distinct and simple to encode.
        Arrays.fill(pixels, color);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private void make(List<Bitmap> frames, List<Integer> delays, ExecutorService pool) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new GifMaker(context, pool).makeGifInThread(frames, delays, listener);
        // awaitTermination returns true only after shutdown and completion of every task, so
        // GifMaker must shut down the pool it is given.
        assertTrue("pool shut down and done", pool.awaitTermination(20, TimeUnit.SECONDS));
        // Runs the callbacks the worker threads posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gifReadsBackWithTheFramesAndDelaysInThePictureFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a null frame is left out with its delay; a frame of another size is brought to the first's
        List<Bitmap> frames = Arrays.asList(frame(40, 30, 0xFFFF0000), null, frame(80, 60, 0xFF00FF00), frame(40, 30, 0xFF0000FF));
        // Delay 999 belongs to the null frame and must not appear in the GIF; three threads run
        // the frames in parallel.
        make(frames, Arrays.asList(100, 999, 200, 300), Executors.newFixedThreadPool(3));

        // Progress counts the 3 real frames, not 4, and arrives in order before succeed.
        assertEquals(Arrays.asList("progress 1/3", "progress 2/3", "progress 3/3", "succeed"), events);
        File gif = new File(gifPath);
        // Exactly one file after the first run, the one just reported.
        assertEquals(1, Publicdata.tupianpath(context).size());
        assertEquals(gif, Publicdata.tupianpath(context).get(0));

        GifImageDecoder decoder = new GifImageDecoder();
        assertEquals(0, decoder.read(new FileInputStream(gif)));
        assertEquals(3, decoder.getFrameCount());
        int[] delays = {100, 200, 300};
        for (int i = 0; i < 3; i++) {
            assertEquals(delays[i], decoder.getDelay(i));
            // The 80×60 frame is scaled down to 40×30, the first frame's size.
            assertEquals(40, decoder.getFrame(i).getWidth());
            assertEquals(30, decoder.getFrame(i).getHeight());
        }

        // a second GIF gets a name of its own
        make(Arrays.asList(frame(40, 30, 0xFF000000)), Arrays.asList(100), Executors.newSingleThreadExecutor());
        assertTrue(new File(gifPath).isFile());
        // A new path for the second GIF, with the first still on disk below.
        assertTrue(!gif.equals(new File(gifPath)));
        assertTrue(gif.isFile());
    }

    @Test
    public void noFramesEndInOnMakeError() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // The overload with a single delay of 200 and a null frame list.
        new GifMaker(RuntimeEnvironment.getApplication(), pool).makeGifInThread(null, 200, listener);
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("error"), events);
        assertNull(gifPath);
        // No file is left in the picture folder after an error.
        assertEquals(0, Publicdata.tupianpath(RuntimeEnvironment.getApplication()).size());
    }
}
