/*
 * Robolectric tests that drive PictureGifActivity from picking to saving. pickAndSave installs an
 * empty TestMediaStore, fills it with the given PNGs, builds the activity, taps the first choice
 * of the dialog it opens, and picks every picture through the picker in argument order. It then
 * checks the length label and presses save. readShownGif then polls the main looper until
 * ImageShowActivity is started and decodes the GIF named by its "path" extra. The tests check
 * frame count, delay and the canvas size every frame shares. Publicdata.ZhiLiang is static and set
 * to 2 before each run, and the expected widths depend on it.
 */
package com.lanmeto.dttpzz.picturegif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.pictureselector.PictureSelectorTest;
import com.lanmeto.dttpzz.pictureselector.TestMediaStore;
import com.lanmeto.dttpzz.publics.GifImageDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;

/** Pictures to GIF. */
@RunWith(RobolectricTestRunner.class)
public class PictureGifActivityTest {

    /**
     * Runs the main looper until the screen starts another one (GifMaker works on threads), checks
     * that it is ImageShowActivity with the newest GIF, and reads that GIF.
     */
    public static GifImageDecoder readShownGif(Activity screen) throws Exception {
        // A 30 second deadline, so a GIF that never appears ends in the assertNotNull below
        // instead of a hung test.
        long end = System.currentTimeMillis() + 30000;
        while (Shadows.shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            // Idling runs whatever the worker threads posted back to the main thread, and the
            // short sleep gives those threads time to post.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Unlike the peek in the loop, this call consumes the started intent.
        Intent shown = Shadows.shadowOf(screen).getNextStartedActivity();

        assertNotNull(shown);
        assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
        File gif = new File(shown.getExtras().getString("path"));
        // The shown file must be the first entry Publicdata.tupianpath returns, which the tests
        // rely on as the newest saved picture.
        assertEquals(Publicdata.tupianpath(screen).get(0), gif);
        GifImageDecoder decoder = new GifImageDecoder();
        // A status of 0 is the only accepted read result, so a truncated or malformed GIF fails
        // here.
        assertEquals(0, decoder.read(new FileInputStream(gif)));
        return decoder;
    }

    /** Picks the pictures through 请添加图片 → 相册和拍照, saves, and reads the GIF ImageShowActivity shows. */
    private static GifImageDecoder pickAndSave(File... pictures) throws Exception {
        // The write permission is granted on the application before the activity exists, so any
        // check made at startup or on save passes.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Quality level 2 is what the 535-pixel widths in both tests are derived from.
        Publicdata.ZhiLiang = 2;
        TestMediaStore media = TestMediaStore.install();
        int[] order = new int[pictures.length];
        // With two pictures, order becomes {1, 0}: the first argument sits at grid position 1, so
        // tapping the positions in this order keeps argument order.
        for (int i = 0; i < pictures.length; i++) {
            media.add(pictures[i], "image/png");
            // the picker lists the newest first
            order[i] = pictures.length - 1 - i;
        }
        PictureGifActivity screen = Robolectric.buildActivity(PictureGifActivity.class).setup().get();
        // The dialog is captured right after setup, before idling, as the one the activity opened
        // on start.
        Dialog opening = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        RecyclerView choices = opening.findViewById(R.id.listdialog_recyclerView);
        // Clicking choice 0 starts the picker, which TestMediaStore.pick then finds among the
        // activity's started intents.
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestMediaStore.pick(screen, order);
        assertFalse(opening.isShowing());
        // After picking, the label shows the count of the last picture and the default display
        // time of 1.0 s.
        assertEquals("第" + pictures.length + "张   本图展示时间：1.0秒",
                ((TextView) screen.findViewById(R.id.picture_gif_length)).getText().toString());

        screen.findViewById(R.id.picture_gif_button_bc).performClick();
        return readShownGif(screen);
    }

    @Test
    public void twoPickedPicturesSaveAsATwoFrameGifShownByImageShowActivity() throws Exception {
        GifImageDecoder decoder = pickAndSave(PictureSelectorTest.png("first.png", 40, 30),
                PictureSelectorTest.png("second.png", 40, 30));
        assertEquals(2, decoder.getFrameCount());
        for (int i = 0; i < 2; i++) {
            // 1000 ms per frame matches the 1.0 s shown in the label.
            assertEquals(1000, decoder.getDelay(i));
            // 30/40 at quality 2 is 535 wide, the height kept in ratio
            assertEquals(535, decoder.getFrame(i).getWidth());
            // 535 × 30 / 40 = 401.25, truncated to 401.
            assertEquals(401, decoder.getFrame(i).getHeight());
        }
    }

    @Test
    public void pictureAlreadyAtTheCanvasWidthStillGoesOnTheCanvas() throws Exception {
        GifImageDecoder decoder = pickAndSave(PictureSelectorTest.png("wide.png", 535, 401),
                PictureSelectorTest.png("tall.png", 300, 400));
        assertEquals(2, decoder.getFrameCount());
        for (int i = 0; i < 2; i++) {
            // the taller picture fixes the canvas: 400/300 at width 535
            assertEquals(535, decoder.getFrame(i).getWidth());
            // 535 × 400 / 300 = 713.33, truncated to 713; the 535-wide picture is placed on that
            // 535×713 canvas rather than kept at its own 401 height.
            assertEquals(713, decoder.getFrame(i).getHeight());
        }
    }
}
