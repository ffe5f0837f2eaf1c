/*
 * Robolectric tests of the HuihuaActivity picture editor. It is opened either blank, then led
 * through its background dialogs onto a square colour canvas, or from a shared image. Every test
 * ends on the huihua_bc button, whose action depends on the editor's state: placing text, going
 * back to the add tools, or saving. waitForFinish then polls until the save has closed the
 * activity, and the result's "path" extra is checked as a real picture. controller is kept so that
 * tearDown can pause, stop and destroy the activity.
 */
package com.lanmeto.dttpzz.huihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.pictureselector.TestMediaStore;

import org.junit.After;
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

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuihuaActivityTest {

    /**
     * Set by each test that builds the editor. tearDown skips it while it is still null.
     */
    private ActivityController<HuihuaActivity> controller;

    @After
    public void tearDown() {
        // stops the activity's polling thread
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Opens the editor as PictureGifActivity's 制作图片 does and picks a 1 : 1 colour canvas. */
    private HuihuaActivity openOnASquareColourCanvas() {
        // With isjiagong false, the editor opens in making mode and asks for a background.
        Publicdata.isjiagong = false; // as PictureGifActivity's 制作图片 sets it
        controller = Robolectric.buildActivity(HuihuaActivity.class, new Intent()).setup();
        HuihuaActivity activity = controller.get();
        // Lets the first background dialog show before it is clicked.
        ShadowLooper.idleMainLooper();
        // The dialogs come in order: background kind, then aspect ratio, then colour confirmation.
        // Each click makes the next dialog the latest one.
        clickText(latestDialog(), "空背景");
        clickText(latestDialog(), "1 : 1");
        clickText(latestDialog(), "确定"); // 背景颜色
        return activity;
    }

    @Test
    public void makesAPictureOnAColourBackgroundAndReturnsItsPath() throws Exception {
        HuihuaActivity activity = openOnASquareColourCanvas();

        activity.findViewById(R.id.huihua_horizontaltext).performClick();
        ShadowLooper.idleMainLooper();
        clickText(latestDialog(), "单行文字");
        // The text input dialog: imput_edit takes the text and imput_bt2 confirms it.
        Dialog input = latestDialog();
        ((EditText) input.findViewById(R.id.imput_edit)).setText("你好");
        input.findViewById(R.id.imput_bt2).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.huihua_bc).performClick(); // 确定: the text is placed
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.huihua_bc).performClick(); // 完成: save
        waitForFinish(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertNotNull(path);
        // Over 1 KB shows that real image data was written, not an empty file.
        assertTrue(new File(path).length() > 1024);
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(picture.getWidth(), picture.getHeight()); // the 1 : 1 canvas
    }

    @Test
    public void aThousandPenStrokesAreKeptAndSaved() throws Exception {
        HuihuaActivity activity = openOnASquareColourCanvas();

        activity.findViewById(R.id.huihua_draw).performClick(); // the pen is the first tool
        ShadowLooper.idleMainLooper();
        View canvas = activity.findViewById(R.id.huihuaView);
        for (int i = 0; i < 1000; i++) {
            // Each stroke runs down, move and up from x 100 to 150. The rows cycle through y 100
            // to 149, so the 1000 strokes overlap in 50 rows.
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100 + i % 50, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 100 + i % 50, 0));
            canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 100 + i % 50, 0));
        }
        activity.findViewById(R.id.huihua_bc).performClick(); // back to the add tools
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.huihua_bc).performClick(); // 完成: save
        waitForFinish(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("path")).length() > 1024);
    }

    @Test
    public void anImageSharedIntoTheAppOpensAsTheBackground() throws Exception {
        // A 200 x 100 PNG, giving the 2 : 1 shape checked at the end.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        FileOutputStream out = new FileOutputStream(shared);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // a gallery shares its media store item
        Uri uri = TestMediaStore.install().add(shared, "image/png");
        // Robolectric's MediaStore.Images.Media.getBitmap makes its bitmap from a size hint
        // instead of reading the stream: hint the real file's size
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 200, 100);
        // Arrives as a gallery share would: ACTION_SEND with the media Uri in EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        controller = Robolectric.buildActivity(HuihuaActivity.class, intent).setup();
        HuihuaActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        // Either no dialog was ever shown or the latest one is closed. A shared image becomes the
        // background without asking.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()); // no background choice

        activity.findViewById(R.id.huihua_bc).performClick(); // 完成
        waitForFinish(activity);
        Bitmap picture = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra("path"));
        // the picture keeps the shared image's 2 : 1 shape, fitted to the canvas width
        assertTrue(Math.abs(picture.getWidth() - 2 * picture.getHeight()) <= 2);
    }

    private static Dialog latestDialog() {
        // Idles first so a dialog posted by the last click exists. The assertion rejects an older
        // dialog that has already closed.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void clickText(Dialog dialog, String text) {
        View v = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        // Matches the full text exactly and searches depth-first, so the first match in child
        // order is returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times, 50 ms apart, so about 5 s. Each round idles the main looper so the
     * save's completion can run, and the loop ends once the activity is finishing.
     */
    static void waitForFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
