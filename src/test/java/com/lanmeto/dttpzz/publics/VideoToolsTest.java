/*
 * Tests VideoTools.getBitmapsFromVideo on a clip written with jcodec. Asking for a range past the
 * clip's end yields frames only within the clip, scaled by Publicdata.ZhiLiang, with one handler
 * message of what 2 per frame. An end before the start throws IllegalArgumentException and leaves
 * no descriptor open on the clip, counted through /proc/self/fd.
 */
package com.lanmeto.dttpzz.publics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanmeto.dttpzz.Publicdata;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /** A 1 s clip: 10 frames of 160x120 at 10 fps (120 is no whole number of macroblocks). */
    private static File writeClip() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 10 frames at 10 fps make the clip 1000 ms long, which the frame-count test relies on.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 10);
        for (int i = 0; i < 10; i++) {
            Picture picture = Picture.create(160, 120, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int p = 0; p < rgb.length; p++) {
                // Each frame is one flat level raised by 20 per frame, from −128 for frame 0 to 52
                // for frame 9.
                rgb[p] = (byte) (i * 20 - 128);
            }
            encoder.encodeNativeFrame(picture);
        }
        // finish completes the MP4 container; without it the clip cannot be opened.
        encoder.finish();
        return file;
    }

    /** How many descriptors this process holds open on the file (Linux). */
    private static int openHandles(File file) throws Exception {
        int n = 0;
        // Reads the process's descriptor table, which exists only on Linux.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Descriptor links point to canonical paths, so the clip's path is made canonical
            // before comparing.
            if (Files.isSymbolicLink(fd.toPath()) && Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void takesOneFramePerPeriodUpToTheVideosLength() throws Exception {
        File clip = writeClip();
        final List<Integer> messages = new ArrayList<>();
        // Bound to the main looper, so posted messages wait until idleMainLooper runs them.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        // Static quality level 2 that the 320-pixel widths below follow from.
        Publicdata.ZhiLiang = 2;

        // asked for 0..5000 ms, the clip ends at 1000: frames at 0, 300, 600 and 900
        ArrayList<Bitmap> frames = VideoTools.getBitmapsFromVideo(handler, clip.getPath(), 0, 5000, 300);
        ShadowLooper.idleMainLooper();

        assertNotNull(frames);
        // 1200 ms would lie past the 1000 ms clip, so sampling stops after 900.
        assertEquals(4, frames.size());
        for (Bitmap frame : frames) {
            // 120/160 = 0.75 at quality 2 gives 320 wide, the clip's ratio kept
            assertEquals(320, frame.getWidth());
            assertEquals(240, frame.getHeight());
        }
        assertEquals(4, messages.size());
        for (int what : messages) {
            // Every progress message uses what 2, one per frame taken.
            assertEquals(2, what);
        }
    }

    @Test
    public void anEndBeforeTheStartThrowsAndLetsTheVideoGo() throws Exception {
        File clip = writeClip();
        try {
            VideoTools.getBitmapsFromVideo(new Handler(Looper.getMainLooper()), clip.getPath(), 900, 300, 300);
            // Reached only if no exception was thrown.
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Zero open descriptors after the exception show the video was released on that path too.
        assertEquals(0, openHandles(clip));
    }
}
