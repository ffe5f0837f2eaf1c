/*
 * Robolectric tests that drive CameraGifActivity from its source dialog to the camera and back.
 * Each test picks a source by clicking the dialog's text, then acts as the camera. It writes a
 * real MPEG clip with jcodec and registers the clip's duration with ShadowMediaMetadataRetriever.
 * It then hands the activity its result through receiveResult. setUp must run first: it empties
 * FileProvider's cache, sets quality 2, grants CAMERA and builds the activity, whose newest dialog
 * is the source choice. clickText and findText locate dialog views by their exact text.
 */
package com.lanmeto.dttpzz.cameragif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.imageview.ImageShowActivity;
import com.lanmeto.dttpzz.publics.GifImageDecoder;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CameraGifActivityTest {

    /**
     * Built anew by setUp for each test, already through create, start and resume.
     */
    private CameraGifActivity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, which outlives Robolectric's per-test folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so it must be made accessible before it can be read and cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Quality 2 is the level the 320x240 frames from writeClip are sized for, as writeClip's
        // own comment explains.
        Publicdata.ZhiLiang = 2;
        // Granted before the activity is built, so the permission is already held when the
        // activity starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(CameraGifActivity.class).setup().get();
    }

    @Test
    public void systemCameraClipBecomesGifShownByImageShowActivity() throws Exception {
        File clip = recordWithSystemCamera(3);
        // Confirming the speed dialog starts the conversion. The wait below can only succeed once
        // this click has run.
        clickText(ShadowDialog.getLatestDialog(), "确定"); // the wheel starts on 中等

        ShadowActivity.IntentForResult started = null;
        // Polls for up to 600 rounds of 50 ms, about 30 s. Each round idles the main looper so
        // that the conversion's result can start the next activity.
        for (int i = 0; i < 600 && started == null; i++) {
            ShadowLooper.idleMainLooper();
            started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
            if (started == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(started);
        Intent shown = started.intent;
        assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
        File gif = new File(shown.getStringExtra("path"));
        // Exactly one made GIF, and it is the shown one, so the conversion left no stray output.
        ArrayList<File> gifs = Publicdata.tupianpath(activity);
        assertEquals(1, gifs.size());
        assertEquals(gifs.get(0).getAbsolutePath(), gif.getAbsolutePath());
        GifImageDecoder decoder = new GifImageDecoder();
        try (FileInputStream in = new FileInputStream(gif)) {
            decoder.read(in);
        }
        // 3 s sampled every 166 ms, played at 166 ms (GIF delays are in 10 ms steps)
        assertEquals(19, decoder.getFrameCount());
        assertTrue(Math.abs(decoder.getDelay(0) - 166) <= 10);
        // The source clip is removed once the GIF is made.
        assertFalse(clip.exists());
    }

    @Test
    public void clipOfOneSecondIsTooShortAndOffersRetry() throws Exception {
        // A 1000 ms clip is refused, with a toast and then the dialog that offers another
        // recording.
        recordWithSystemCamera(1);
        assertEquals("录制时间太短!", ShadowToast.getTextOfLatestToast());
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您没有录制GIF图片，马上录制吧？"));
    }

    @Test
    public void clipWithoutDurationOffersRetry() throws Exception {
        // No duration is registered, so the retriever has none for this path. The activity answers
        // with the same retry dialog.
        recordWithSystemCamera(3, null);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您没有录制GIF图片，马上录制吧？"));
    }

    @Test
    public void appCameraRecordingReachesCameraGifActivity() throws Exception {
        clickText(ShadowDialog.getLatestDialog(), "本应用相机");
        // The 本应用相机 choice starts CameraActivity for a result, not the system capture intent.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        View button = camera.findViewById(R.id.camera_button);
        long t = SystemClock.uptimeMillis();
        // Down at t and up at t + 3000 amount to a 3 s press, after which the camera finishes with
        // a clip path.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(camera.isFinishing());
        Intent result = Shadows.shadowOf(camera).getResultIntent();
        String path = result.getStringExtra("path");
        assertEquals(camera.getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ), new File(path).getParentFile());
        assertTrue(path.endsWith(".mp4"));

        // The host's MediaRecorder writes nothing: the test writes the clip the recorder would have.
        writeClip(new File(path), 3);
        // Registered under the exact path string the result carries, which is the key the
        // activity's retriever will look up.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // Returns CameraActivity's own result code and intent, as if it had just closed.
        Shadows.shadowOf(activity).receiveResult(started.intent, Shadows.shadowOf(camera).getResultCode(), result);
        // The speed question appears only when the clip was accepted.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请选择GIF播放速度"));
    }

    private File recordWithSystemCamera(int seconds) throws IOException {
        // Registers the duration in milliseconds as a string. For example, 3 becomes "3000".
        return recordWithSystemCamera(seconds, String.valueOf(seconds * 1000));
    }

    /**
     * Picks 系统相机 and plays the system camera: writes the clip where asked, returns RESULT_OK.
     * The host's media framework knows the clip's duration unless it is null.
     */
    private File recordWithSystemCamera(int seconds, String duration) throws IOException {
        // Picks the system camera, which must launch ACTION_VIDEO_CAPTURE with an EXTRA_OUTPUT
        // Uri.
        clickText(ShadowDialog.getLatestDialog(), "系统相机");
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The real file is rebuilt from the Uri's last segment inside the external "huancun"
        // folder, since the Uri itself is not a file path.
        File clip = new File(activity.getExternalFilesDir("huancun"), out.getLastPathSegment());
        writeClip(clip, seconds);
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        // No data intent comes back, so the activity has to find the clip at the output it asked
        // for.
        Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        return clip;
    }

    /**
     * A clip of 320x240 frames at 10 frames per second. At quality 2, 320 is the width VideoTools
     * gives this ratio: LEGACY graphics keep no pixels in a bitmap scaled through a Matrix.
     */
    private static void writeClip(File file, int seconds) throws IOException {
        // 10 frames per second, so a clip of n seconds has n × 10 frames. For example, 3 s gives
        // 30.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        for (int i = 0; i < seconds * 10; i++) {
            Picture picture = Picture.create(320, 240, ColorSpace.RGB);
            // Each frame's first plane gets its own value: frame 0 gets -128 and frame 29 gets
            // -12. Consecutive frames therefore differ.
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 4 - 128));
            encoder.encodeNativeFrame(picture);
        }
        // Completes the MP4 file and must come after the last frame.
        encoder.finish();
    }

    private static void clickText(Dialog dialog, String text) {
        View view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        // The matched text is often a child without its own listener. The loop climbs to the
        // nearest clickable ancestor and stops at the decor root.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs the work the click posted, such as dismissing this dialog and showing the next one,
        // before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        // Requires an exact match of the full text. The search is depth-first in child order, so
        // the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree matches. clickText turns that into an assertion naming
        // the text.
        return null;
    }
}
