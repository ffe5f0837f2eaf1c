package com.lanmeto.dttpzz.publics.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void rotatesAQuarterTurnAndReturnsThePath() throws Exception {
        // a picture in the app's cache folder, as the editor or the picker leaves them
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ), "frame.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // as PictureGifActivity's 裁剪和旋转 starts it
        Intent intent = new Intent().putExtra("path", picture.getPath());
        ActivityController<ShowPictrueActivity> controller = Robolectric.buildActivity(ShowPictrueActivity.class, intent).setup();
        ShowPictrueActivity activity = controller.get();

        activity.findViewById(R.id.fanzhuan).performClick();
        Dialog progress = ShadowDialog.getLatestDialog(); // 正在进行中, until the turn is done
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        activity.findViewById(R.id.select).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        assertTrue(!picture.getPath().equals(path));
        Bitmap rotated = BitmapFactory.decodeFile(path);
        assertEquals(40, rotated.getWidth());
        assertEquals(60, rotated.getHeight());
        controller.pause().stop().destroy();
    }

    @Test
    public void aMissingOrEmptyPictureComesBackAsNoPath() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
        File empty = new File(dir, "empty.png");
        empty.createNewFile();
        Activity show = Robolectric.buildActivity(ShowPictrueActivity.class,
                new Intent().putExtra("path", new File(dir, "missing.png").getPath())).setup().get();
        Activity crop = Robolectric.buildActivity(ImageCropActivity.class,
                new Intent().putExtra("path", empty.getPath())).setup().get();
        for (Activity activity : new Activity[] {show, crop}) {
            assertTrue(activity.isFinishing());
            assertEquals(null, shadowOf(activity).getResultIntent().getStringExtra("path"));
        }
    }

    @Test
    public void aFileThatIsNoPictureComesBackAsNoPath() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ), "notes.png");
        FileOutputStream out = new FileOutputStream(text);
        out.write(new byte[2048]);
        out.close();
        // as a device's decoder does, where the host's would make up a picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Activity show = Robolectric.buildActivity(ShowPictrueActivity.class,
                new Intent().putExtra("path", text.getPath())).setup().get();
        assertTrue(show.isFinishing());
        assertEquals(null, shadowOf(show).getResultIntent().getStringExtra("path"));
    }
}
