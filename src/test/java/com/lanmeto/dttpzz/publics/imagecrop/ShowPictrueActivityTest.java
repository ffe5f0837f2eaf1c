/*
 * Tests ShowPictrueActivity and ImageCropActivity under Robolectric. A quarter-turn rotation must
 * come back as a new file with width and height swapped. A missing, empty or undecodable picture
 * must finish the screen with a result that carries no "path". Dragging the crop frame must stop
 * at the picture's border and at a smallest width. Each test writes its pictures into the external
 * files folder named by Publicdata.HUAUN_CUN_androidQ. Background work is waited on by idling the
 * main looper in bounded loops, so a hang fails an assertion instead of blocking the run.
 */
package com.lanmeto.dttpzz.publics.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShowPictrueActivityTest {

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, which outlives Robolectric's per-test folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is opened by reflection before its map is cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void rotatesAQuarterTurnAndReturnsThePath() throws Exception {
        // a picture in the app's cache folder, as the editor or the picker leaves them
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ), "frame.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 60 by 40 picture is used so that a quarter turn must give 40 by 60, which the last two
        // assertions check.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // as PictureGifActivity's 裁剪和旋转 starts it
        Intent intent = new Intent().putExtra("path", picture.getPath());
        ActivityController<ShowPictrueActivity> controller = Robolectric.buildActivity(ShowPictrueActivity.class, intent).setup();
        ShowPictrueActivity activity = controller.get();

        activity.findViewById(R.id.fanzhuan).performClick();
        // The dialog is fetched right after the tap. The loop then gives it at most 100 rounds of
        // 20 ms, about 2 s, to close.
        Dialog progress = ShadowDialog.getLatestDialog(); // 正在进行中, until the turn is done
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Tapped only once the rotation's progress dialog is gone, so the rotated picture is what
        // gets saved. The screen then gets up to about 5 s to finish.
        activity.findViewById(R.id.select).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // A different path proves the rotation went to a new file rather than over the source
        // picture.
        assertTrue(!picture.getPath().equals(path));
        Bitmap rotated = BitmapFactory.decodeFile(path);
        assertEquals(40, rotated.getWidth());
        assertEquals(60, rotated.getHeight());
        // Runs the screen through the rest of its lifecycle so it does not carry over into later
        // tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void aMissingOrEmptyPictureComesBackAsNoPath() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
        File empty = new File(dir, "empty.png");
        empty.createNewFile();
        // Each screen gets its own bad input: ShowPictrueActivity a path with no file, and
        // ImageCropActivity a zero-byte file. Both must finish during setup.
        Activity show = Robolectric.buildActivity(ShowPictrueActivity.class,
                new Intent().putExtra("path", new File(dir, "missing.png").getPath())).setup().get();
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent().putExtra("path", empty.getPath())).setup().get();
        for (Activity activity : new Activity[] {show, crop}) {
            assertTrue(activity.isFinishing());
            // The result intent must exist even on failure, and it must lack "path", so a caller
            // reading it gets null.
            assertEquals(null, shadowOf(activity).getResultIntent().getStringExtra("path"));
        }
    }

    @Test
    public void aFileThatIsNoPictureComesBackAsNoPath() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ), "notes.png");
        FileOutputStream out = new FileOutputStream(text);
        // 2048 zero bytes make a file that is not a picture, though its name ends in .png.
        out.write(new byte[2048]);
        out.close();
        // as a device's decoder does, where the host's would make up a picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With invalid data refused, decoding fails at setup, and the screen must finish with no
        // path.
        Activity show = Robolectric.buildActivity(ShowPictrueActivity.class,
                new Intent().putExtra("path", text.getPath())).setup().get();
        assertTrue(show.isFinishing());
        assertEquals(null, shadowOf(show).getResultIntent().getStringExtra("path"));
    }

    /** The screen's width: the crop view's width, and that of the picture cropAfterDrag crops. */
    private static int side() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Opens the crop screen on a picture side() by side() / 2, so a view pixel is a picture pixel
     * and the frame starts at side() / 5 to side() / 5 * 4; presses at the first x, y of xy,
     * moves through the others, lets go and taps 裁剪: the cropped picture.
     */
    private static Bitmap cropAfterDrag(int... xy) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ), "wide.png");
        FileOutputStream out = new FileOutputStream(picture);
        // The picture is as wide as the screen and half as tall, so at the view's width one touch
        // pixel maps to one picture pixel.
        Bitmap.createBitmap(side(), side() / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent().putExtra("path", picture.getPath())).setup().get();
        View view = crop.findViewById(R.id.imageCropView);
        // The 1:1 mapping that every drag test relies on holds only if the crop view fills the
        // screen's width.
        assertEquals(side(), view.getWidth());
        long t = SystemClock.uptimeMillis();
        // The arguments are read in x, y pairs, so an odd count would index past the end. The
        // first pair goes down as ACTION_DOWN and the rest as ACTION_MOVE, each with a later event
        // time.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0));
        }
        // The finger lifts at the last point, so at least one pair is required.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        crop.findViewById(R.id.imageCropView_complete).performClick();
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Decodes the file named by the result's "path", so the caller can measure the crop.
        return BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void aLeftEdgeDraggedPastTheBorderMovesAtOnceOnTheWayBack() throws Exception {
        // The left edge starts at w / 5, and the right edge at w / 5 * 4.
        int w = side(), y = side() / 4;
        // stops at 0, then comes 40 px back in
        Bitmap cropped = cropAfterDrag(w / 5, y, -50, y, -60, y, -20, y);
        // For a 500 px screen the frame is 100 to 400. The edge stops at 0 at both -50 and -60,
        // then follows the 40 px move back to 40, giving a width of 360.
        assertEquals(w / 5 * 4 - 40, cropped.getWidth());
    }

    @Test
    public void aLeftEdgeDraggedPastTheNarrowestBoxKeepsItOnTheWayBack() throws Exception {
        int w = side(), y = side() / 4;
        // The left edge may come no closer than w / 10 to the right edge at w / 5 * 4. For w = 500
        // that stop is 350.
        int narrowest = w / 5 * 4 - w / 10;
        // stops at the narrowest box, then goes 5 px back out
        Bitmap cropped = cropAfterDrag(w / 5, y, narrowest + 30, y, narrowest + 36, y, narrowest + 31, y);
        // The edge stops at the narrowest box at both +30 and +36. Moving back 5 px puts it at
        // narrowest - 5, so for w = 500 the width is 55.
        assertEquals(w / 10 + 5, cropped.getWidth());
    }

    @Test
    public void aBoxDraggedPastTheBorderStopsThereAsWideAsBefore() throws Exception {
        int w = side(), y = side() / 4;
        // Pressing inside the frame and moving w / 4 shifts the whole box. For w = 500 the box 100
        // to 400 would reach 525, so it stops at 500 and keeps its width of 300, which is w / 5 *
        // 3.
        Bitmap cropped = cropAfterDrag(w / 2, y, w / 2 + w / 4, y);
        assertEquals(w / 5 * 3, cropped.getWidth());
    }
}
