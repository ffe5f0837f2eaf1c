/*
 * Tests ImageGridActivity, the grid of made GIFs, against GIF files written into the picture
 * folder. gif() writes one-frame noise GIFs with Glide's AnimatedGifEncoder. Loading runs on a
 * thread of its own, so waitFor idles the main looper until a condition holds. The tests cover
 * listing while leaving out a file under 1 KB, deleting from a long press, the grid's count
 * keeping up with its adapter mid-load, a reload during loading, and the message shown for an
 * empty folder.
 */
package com.lanmeto.dttpzz.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/** My GIFs. */
@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {

    /** A one-frame GIF of noise in the picture folder; side 40 is well over 1 KB, side 4 under. */
    private static File gif(String name, int side) throws IOException {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ);
        dir.mkdirs();
        int[] pixels = new int[side * side];
        // Seeded by the file name, so the same name always yields the same noise.
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced opaque and the colour is random. Noise barely compresses, so 40 × 40
            // = 1600 pixels gives well over 1 KB, while 4 × 4 = 16 stays under.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(out);
            encoder.addFrame(Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888));
            encoder.finish();
        }
        return file;
    }

    /** Loading runs on a thread of its own: run the main looper until done says so. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 10 s, which is why callers assert afterwards.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void listsTheGifsMadeAndDeletesOneOnLongPress() throws Exception {
        File first = gif("a.gif", 40);
        File second = gif("b.gif", 40);
        // This file is under 1 KB and is not listed, so three files give a count of 2.
        gif("tiny.gif", 4);
        ImageGridActivity screen = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.grid);
        // Waits for the grid's children as well as the adapter count, so that getChildAt(0) exists
        // for the long press.
        waitFor(() -> grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getChildAt(0).performLongClick();
        Dialog choices = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        RecyclerView items = choices.findViewById(R.id.listdialog_recyclerView);
        // Position 1 of the choice list is 删除.
        items.findViewHolderForAdapterPosition(1).itemView.performClick(); // 删除
        ShadowLooper.idleMainLooper();

        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getCount());
        // Exactly one of the two files remains. Which one depends on the grid order, so the
        // assertion does not fix it.
        assertTrue(first.exists() != second.exists());
        assertEquals(1, Publicdata.tupianpath(screen).size());
    }

    @Test
    public void gridKeepsInStepWithItsListWhileLoading() throws Exception {
        for (int i = 0; i < 3; i++) {
            gif(i + ".gif", 40);
        }
        // Only create runs and the main looper is never idled. The grid's count is the one it last
        // took from its adapter, so the two match only if the list behind the adapter is not
        // changed without the grid being told.
        ImageGridActivity screen = Robolectric.buildActivity(ImageGridActivity.class).create().get();
        GridView grid = screen.findViewById(R.id.grid);
        Thread.sleep(500); // loading runs on, the main looper does not
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
    }

    @Test
    public void reloadWhileStillLoadingListsEachGifOnce() throws Exception {
        for (int i = 0; i < 3; i++) {
            gif(i + ".gif", 40);
        }
        ImageGridActivity screen = Robolectric.buildActivity(ImageGridActivity.class).create().get();
        // back from ImageShowActivity with a change before the first loading is done
        ImageGridActivity.isChange = true;
        screen.onActivityResult(10, Activity.RESULT_OK, null);
        GridView grid = screen.findViewById(R.id.grid);
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // The extra wait and idle let a second load finish. A count of 3 then shows that no GIF
        // was listed twice.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void noGifsMadeSaysSo() throws Exception {
        ImageGridActivity screen = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        // An empty folder ends in the message dialog once loading has finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("你没有制作图片！", ((TextView) message.findViewById(R.id.message_text)).getText().toString());
        message.findViewById(R.id.message_bt2).performClick(); // 确定
        // Confirming the message closes the screen.
        assertTrue(screen.isFinishing());
    }
}
