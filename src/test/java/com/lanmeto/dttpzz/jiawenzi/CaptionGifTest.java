/*
 * Tests the two caption screens, GudingJiawenziActivity and JiawenziActivity, from opening to
 * saving a new GIF. setUp grants storage permissions and writes a three-frame 40x30 GIF, with the
 * delays in DELAYS, into the cache folder. Screens are opened through the static bz and
 * gifFromPath fields, through the media store picker, or through a share intent. Each saving test
 * then polls with waitForSavedGif for ImageShowActivity to start. It re-reads the saved file with
 * decode to check frame count, size and delays.
 */
package com.lanmeto.dttpzz.jiawenzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.pictureselector.PictureSelectorTest;
import com.lanmeto.dttpzz.pictureselector.TestMediaStore;
import com.lanmeto.dttpzz.publics.GifImageDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A caption typed on the caption screens is saved as a new GIF. */
@RunWith(RobolectricTestRunner.class)
public class CaptionGifTest {
    /**
     * Delays are in milliseconds and are all multiples of 10, so GIF's 10 ms units hold them
     * exactly. For example, 200 is stored as 20.
     */
    private static final int[] DELAYS = {100, 200, 300};
    private final Application app = RuntimeEnvironment.getApplication();
    private File gif;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gif = new File(app.getCacheDir(), "in.gif");
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        OutputStream out = new FileOutputStream(gif);
        encoder.start(out);
        // Repeat count 0 makes the GIF loop forever.
        encoder.setRepeat(0);
        for (int i = 0; i < DELAYS.length; i++) {
            int[] pixels = new int[40 * 30];
            for (int p = 0; p < pixels.length; p++) {
                // Each frame gets its own pattern from p × 997 × (i + 1), with alpha forced
                // opaque. For example, pixel 1 is 997 in the first frame and 1994 in the second.
                pixels[p] = 0xFF000000 | (p * 997 * (i + 1));
            }
            // The delay set here applies to the frame added next.
            encoder.setDelay(DELAYS[i]);
            encoder.addFrame(Bitmap.createBitmap(pixels, 40, 30, Bitmap.Config.ARGB_8888));
        }
        encoder.finish();
        // finish writes the GIF's end, and only then is the stream closed.
        out.close();
    }

    @Test
    public void fixedCaptionIsSavedOnEveryFrame() throws Exception {
        GudingJiawenziActivity activity = openOnTheGif();
        // guding_hxwz opens the text input that typeAndConfirm fills in.
        activity.findViewById(R.id.guding_hxwz).performClick();
        typeAndConfirm("固定字幕");
        activity.findViewById(R.id.guding_bc).performClick();

        GifImageDecoder saved = decode(waitForSavedGif(activity));
        assertEquals(3, saved.getFrameCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(40, saved.getFrame(i).getWidth());
            assertEquals(30, saved.getFrame(i).getHeight());
            // The saved GIF keeps the source's 40x30 size and each frame's delay.
            assertEquals(DELAYS[i], saved.getDelay(i));
        }
    }

    @Test
    public void aThousandPenStrokesOnTheOverlayAreSaved() throws Exception {
        GudingJiawenziActivity activity = openOnTheGif();
        View overlay = activity.findViewById(R.id.guding_view); // the pen is its first tool
        for (int i = 0; i < 1000; i++) {
            // Each stroke is down, move and up from x 10 to 30. The rows cycle through y 10 to 29.
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10 + i % 20, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 10 + i % 20, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 10 + i % 20, 0));
        }
        activity.findViewById(R.id.guding_bc).performClick();

        assertEquals(3, decode(waitForSavedGif(activity)).getFrameCount());
    }

    @Test
    public void mainScreenPathPicksOneGifBehindAPrompt() {
        // The GIF is put in the test media store so that the picker has one item to choose.
        TestMediaStore.install().add(gif, "image/gif");
        // With bz 0 and no path given, the screen opens as from the main screen and asks for a
        // GIF.
        GudingJiawenziActivity.bz = 0;
        GudingJiawenziActivity activity = Robolectric.buildActivity(GudingJiawenziActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt cannot be cancelled, so it only closes through a pick.
        assertFalse(Shadows.shadowOf(prompt).isCancelable());

        TestMediaStore.pick(activity, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());
        // A nonzero width shows the picked GIF was laid out in the caption view.
        assertTrue(activity.findViewById(R.id.guding_view).getWidth() > 0);
    }

    @Test
    public void perFrameCaptionIsSavedAsNewGif() throws Exception {
        JiawenziActivity.bz = 1;
        // The same static hand-over as openOnTheGif, but for the per-frame caption screen.
        JiawenziActivity.gifFromPath = gif.getPath();
        JiawenziActivity activity = Robolectric.buildActivity(JiawenziActivity.class).setup().get();
        activity.findViewById(R.id.jiawenzi_ghwz).performClick();
        typeAndConfirm("第一帧");
        activity.findViewById(R.id.jiawenzi_bc).performClick();

        assertEquals(3, decode(waitForSavedGif(activity)).getFrameCount());
    }

    @Test
    public void pictureSharedAsGifThatIsNoGifIsRefused() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/gif")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PictureSelectorTest.png("not.png", 40, 30)));
        JiawenziActivity activity = Robolectric.buildActivity(JiawenziActivity.class, share).setup().get();

        // The screen checks the file itself, not the stated type. It refuses the file with this
        // toast and closes.
        assertEquals("该图片不是gif格式的动图", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /** Opens the fixed-caption screen on the test GIF, as 添加固定的字幕 on a shown GIF does. */
    private GudingJiawenziActivity openOnTheGif() {
        GudingJiawenziActivity.bz = 1;
        GudingJiawenziActivity.gifFromPath = gif.getPath();
        GudingJiawenziActivity activity = Robolectric.buildActivity(GudingJiawenziActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void typeAndConfirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.imput_edit)).setText(text);
        dialog.findViewById(R.id.imput_bt2).performClick();
        // Confirming the input closes its dialog.
        assertFalse(dialog.isShowing());
    }

    /** GifMaker reports on the main looper from its own threads; returns the path ImageShowActivity got. */
    private String waitForSavedGif(Activity activity) throws InterruptedException {
        Intent started = null;
        // Polls up to 300 times at 30 ms, about 9 s, idling the main looper each round so
        // GifMaker's report can start the next activity.
        for (int i = 0; i < 300 && started == null; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
            started = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("ImageShowActivity not started", started);
        assertEquals(ImageShowActivity.class.getName(), started.getComponent().getClassName());
        // The static isTuichu flag must be set when the saved GIF is shown.
        assertTrue(ImageShowActivity.isTuichu);
        String path = started.getStringExtra("path");
        // The saved file must be among the app's made GIFs.
        assertTrue(Publicdata.tupianpath(app).contains(new File(path)));
        return path;
    }

    private static GifImageDecoder decode(String path) throws Exception {
        GifImageDecoder decoder = new GifImageDecoder();
        try (InputStream in = new FileInputStream(path)) {
            // A return of 0 is the status this test takes as a clean read.
            assertEquals(0, decoder.read(in));
        }
        return decoder;
    }
}
