/*
 * Checks that WztpActivity refuses an empty text with a toast and stays open. Once text is
 * entered, the screen returns RESULT_OK with a path to a picture file over 1024 bytes, placed
 * directly in the Publicdata.HUAUN_CUN_androidQ external files folder.
 */
package com.lanmeto.dttpzz.wztp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WztpActivityTest {

    @Test
    public void refusesAnEmptyTextAndReturnsTheTextPictureInTheCacheFolder() {
        WztpActivity activity = Robolectric.buildActivity(WztpActivity.class, new Intent()).setup().get();
        // The first tap comes before any text is entered, so it must be refused.
        activity.findViewById(R.id.wztp_ok).performClick();
        assertEquals("您没有输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.wztp_text)).setText("一段会自动换行的文字");
        activity.findViewById(R.id.wztp_ok).performClick();
        // The same screen, now holding text, must return OK on the next tap.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File file = new File(shadowOf(activity).getResultIntent().getStringExtra("path"));
        // HuihuaActivity takes only pictures over 1024 bytes
        assertTrue(file.length() > 1024);
        File huancun = RuntimeEnvironment.getApplication().getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
        // The file's parent must be exactly the cache folder, not a subfolder of it.
        assertEquals(huancun.getAbsolutePath(), file.getParent());
    }
}
