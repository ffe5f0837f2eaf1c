/*
 * Covers both endings of SavePicAndFinish in one test. By default it writes the bitmap as a PNG in
 * the huancun folder, sets RESULT_OK with a "path" extra, and finishes the activity. With
 * isNoFinish set, it keeps the activity open, sets no result, and passes a JPEG's path to the
 * listener. waitFor polls because the save runs on another thread and reports back through the
 * main looper.
 */
package com.lanmeto.dttpzz.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavePicAndFinishTest {
    /**
     * A one-element array so the listener lambda can store the path and waitFor can see it.
     */
    private final String[] listened = new String[1];

    /** Idles the main looper until the save thread has posted its result. */
    private static void waitFor(Activity activity, String[] listened) throws InterruptedException {
        // Polls at most 200 × 20 ms, about 4 s, stopping early once the activity is finishing or
        // the listener has a path.
        for (int i = 0; i < 200 && !activity.isFinishing() && listened[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void savesIntoTheCacheFolderAndReturnsThePathOrHandsItToTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);

        new SavePicAndFinish(activity, bitmap, 111).startSave();
        waitFor(activity, listened);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getExtras().getString("path");
        File png = new File(path);
        assertEquals(activity.getExternalFilesDir("huancun"), png.getParentFile());
        assertTrue(path.endsWith(".png"));
        // Decoding back to height 20 shows a real image of the source bitmap was written.
        assertEquals(20, BitmapFactory.decodeFile(path).getHeight());

        // isNoFinish: the screen stays and the listener, set after startSave, gets a JPEG's path
        Activity staying = Robolectric.buildActivity(Activity.class).setup().get();
        SavePicAndFinish s = new SavePicAndFinish(staying, bitmap, 222);
        s.isNoFinish = true;
        s.startSave();
        // Set after startSave and still called, because the result is delivered only when waitFor
        // idles the main looper.
        s.setOnFinishListener(p -> listened[0] = p);
        waitFor(staying, listened);
        assertFalse(staying.isFinishing());
        assertTrue(listened[0].endsWith(".jpg"));
        assertTrue(new File(listened[0]).length() > 0);
        // No result intent is set when the screen stays open.
        assertNull(Shadows.shadowOf(staying).getResultIntent());
    }
}
