package com.lanmeto.dttpzz.videogif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.picturegif.PictureGifActivityTest;
import com.lanmeto.dttpzz.pictureselector.PictureSelector;
import com.lanmeto.dttpzz.pictureselector.PictureSelectorWeChatStyleActivity;
import com.lanmeto.dttpzz.pictureselector.TestMediaStore;
import com.lanmeto.dttpzz.publics.GifImageDecoder;
import com.lanmeto.dttpzz.publics.TwoSliderProgress;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Video to GIF. */
@RunWith(RobolectricTestRunner.class)
public class VideoGifActivityTest {

    /**
     * Opens the screen with a 3 s clip (15 frames of 320x240) picked in the picker. 320 is the
     * width quality 2 gives this ratio: LEGACY graphics keep no pixels in a bitmap scaled through
     * a Matrix, so the frames must need no scaling to reach the encoder.
     */
    private static VideoGifActivity screenWithClip() throws Exception {
        return screenWithClip("3000");
    }

    /** The same, with the host's media framework giving the clip this duration, or none if null. */
    private static VideoGifActivity screenWithClip(String duration) throws Exception {
        Publicdata.ZhiLiang = 2;
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(clip, 5);
        for (int i = 0; i < 15; i++) {
            Picture picture = Picture.create(320, 240, ColorSpace.RGB);
            Arrays.fill(picture.getPlaneData(0), (byte) (i * 16 - 128));
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        TestMediaStore media = TestMediaStore.install();
        media.add(clip, "video/mp4");
        VideoGifActivity screen = Robolectric.buildActivity(VideoGifActivity.class).setup().get();

        PictureSelectorWeChatStyleActivity picker = TestMediaStore.openPicker(screen);
        TestMediaStore.tap(picker, 0);
        TestMediaStore.finishPicking(picker);
        // the host's media framework knows the picked file's length
        String copy = PictureSelector.obtainMultipleResult(Shadows.shadowOf(picker).getResultIntent()).get(0).getAndroidQToPath();
        if (duration != null) {
            ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        }
        TestMediaStore.returnTo(screen, picker);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Drags the end slider from where it is drawn (its track is inset by half the bar's height) to x. */
    private static void dragEndSlider(TwoSliderProgress bar, float x) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float from = y + (bar.getWidth() - bar.getHeight()) * bar.getSlider2Progress() / (float) bar.getMax();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** 生成GIF, and 确定 on the speed wheel at its preset 中等. */
    private static void makeGif(VideoGifActivity screen) {
        screen.findViewById(R.id.video_gif_button_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wheelselect_bt2).performClick();
    }

    @Test
    public void pickedVideoRangeAndSpeedMakeAGifShownByImageShowActivity() throws Exception {
        VideoGifActivity screen = screenWithClip();
        TextView position = screen.findViewById(R.id.video_gif_position);
        assertEquals("从0秒到1秒", position.getText().toString());

        TwoSliderProgress bar = screen.findViewById(R.id.video_gif_seekBar);
        dragEndSlider(bar, bar.getWidth());
        assertEquals("从0秒到3秒", position.getText().toString());
        makeGif(screen);
        GifImageDecoder decoder = PictureGifActivityTest.readShownGif(screen);
        // a range to the end stops 1 s short of it: frames at 0, 166, ... 1992 ms
        assertEquals(13, decoder.getFrameCount());
        // 中等 is 166 ms a frame, stored in hundredths of a second
        assertEquals(170, decoder.getDelay(0));
        assertEquals(320, decoder.getFrame(0).getWidth());
        assertEquals(240, decoder.getFrame(0).getHeight());
    }

    @Test
    public void pickedVideoWithoutDurationIsRefused() throws Exception {
        screenWithClip(null);
        assertEquals("视频不存在!", ShadowToast.getTextOfLatestToast());
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertEquals("请先选择视频", ((TextView) reminder.findViewById(R.id.message_text)).getText().toString());
        assertTrue(reminder.isShowing());
    }

    @Test
    public void tooShortARangeSaysSoAndMakesNothing() throws Exception {
        VideoGifActivity screen = screenWithClip();
        TwoSliderProgress bar = screen.findViewById(R.id.video_gif_seekBar);
        dragEndSlider(bar, 0);
        makeGif(screen);
        ShadowLooper.idleMainLooper();

        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("你选择的视频片段太短，保存失败！", ((TextView) progress.findViewById(R.id.progress_title)).getText().toString());
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals(0, Publicdata.tupianpath(screen).size());
    }

    @Test
    public void theSlidersKeepTheirPlaceThroughARelayout() throws Exception {
        VideoGifActivity screen = screenWithClip();
        TwoSliderProgress bar = screen.findViewById(R.id.video_gif_seekBar);
        bar.requestLayout();
        ShadowLooper.idleMainLooper();

        // the end slider is still drawn at 1 s of 3 s, where the drag takes it from
        dragEndSlider(bar, bar.getWidth());
        assertEquals("从0秒到3秒", ((TextView) screen.findViewById(R.id.video_gif_position)).getText().toString());
    }
}
