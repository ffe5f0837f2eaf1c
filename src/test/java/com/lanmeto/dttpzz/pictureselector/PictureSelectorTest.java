/*
 * Tests of the picker started through PictureSelector.startMyPictureSelector, each run against a
 * fresh TestMediaStore. Multi-selection returns copies in the huancun folder, in tap order, with
 * the size and dimensions recorded. GIF mode lists only GIFs, and single mode keeps the last tap.
 * Back cancels with no data. A caller that starts the picker before its own super.onCreate still
 * receives the result and its request code. A final test checks crash-handler chaining. Every
 * media item's bytes come from png, even under .gif or .mp4 names; the store's MIME type alone
 * decides how the picker treats it.
 */
package com.lanmeto.dttpzz.pictureselector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.pictureselector.config.PictureMimeType;
import com.lanmeto.dttpzz.pictureselector.crash.PictureSelectorCrashUtils;
import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {
    /**
     * Replaced in setUp before every test, so items added in one test are never listed in another.
     */
    private TestMediaStore media;

    @Before
    public void setUp() {
        media = TestMediaStore.install();
    }

    /** A noisy PNG, so it is well over the 1 KB the callers require. */
    public static File png(String name, int w, int h) throws IOException {
        int[] pixels = new int[w * h];
        // Seeding with the name's hash makes a file of a given name identical on every call, while
        // different names get different noise.
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced opaque; random RGB noise keeps PNG compression from shrinking the
            // file below 1 KB.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // Written to the cache directory under the given name, so a second call with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the bytes decode back to
            // the same pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static PictureSelectorWeChatStyleActivity start(int mimeType, boolean single) {
        // A bare activity serves only as the caller whose started intent openPicker reads.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the request code, as EarlyCaller's check for 2 shows.
        PictureSelector.startMyPictureSelector(caller, mimeType, single, false, 1);
        return TestMediaStore.openPicker(caller);
    }

    @Test
    public void tappedImagesComeBackAsReadableCopiesInTapOrder() throws IOException {
        File older = png("older.png", 40, 30);
        File newer = png("newer.png", 20, 50);
        media.add(older, "image/png");
        media.add(newer, "image/png");

        PictureSelectorWeChatStyleActivity picker = start(PictureMimeType.ofImage(), false);
        TestMediaStore.tap(picker, 1); // newest first: 1 is older.png
        // older.png is tapped before newer.png, so result index 0 must be older.png, matching
        // sources below.
        TestMediaStore.tap(picker, 0);
        TestMediaStore.finishPicking(picker);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(Shadows.shadowOf(picker).getResultIntent());
        assertEquals(2, result.size());
        File[] sources = {older, newer};
        // Copies are expected under the app's external files directory "huancun", not at the
        // sources' cache paths.
        File huancun = RuntimeEnvironment.getApplication().getExternalFilesDir("huancun");
        for (int i = 0; i < 2; i++) {
            File copy = new File(result.get(i).getAndroidQToPath());
            assertEquals(huancun, copy.getParentFile());
            // Byte-for-byte equality proves each copy is complete and paired with the right
            // source.
            assertArrayEquals(Files.readAllBytes(sources[i].toPath()), Files.readAllBytes(copy.toPath()));
            // The size reported is the source's length, as served by the store's SIZE column.
            assertEquals(sources[i].length(), result.get(i).getSize());
        }
        // 40×30 comes from the bounds TestMediaStore.add decoded for older.png.
        assertEquals(40, result.get(0).getWidth());
        assertEquals(30, result.get(0).getHeight());
    }

    @Test
    public void gifPickerListsOnlyGifsAndSingleSelectionKeepsTheLastTap() throws IOException {
        // PNG bytes under a .gif name; only the "image/gif" type given to the store puts it in the
        // GIF list.
        media.add(png("a.gif", 30, 30), "image/gif");
        media.add(png("photo.png", 30, 30), "image/png");
        File b = png("b.gif", 30, 30);
        media.add(b, "image/gif");

        PictureSelectorWeChatStyleActivity picker = start(PictureMimeType.ofMyGIF(), true);
        RecyclerView recycler = picker.findViewById(R.id.picture_recycler);
        // Two of the three items are GIFs; photo.png is left out.
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Newest first without photo.png: position 1 is a.gif and position 0 is b.gif, tapped
        // last, so b.gif must be the single result.
        TestMediaStore.tap(picker, 1);
        TestMediaStore.tap(picker, 0);
        TestMediaStore.finishPicking(picker);

        List<LocalMedia> result = PictureSelector.obtainMultipleResult(Shadows.shadowOf(picker).getResultIntent());
        assertEquals(1, result.size());
        assertArrayEquals(Files.readAllBytes(b.toPath()),
                Files.readAllBytes(new File(result.get(0).getAndroidQToPath()).toPath()));
    }

    @Test
    public void backReturnsCanceledWithNoData() throws IOException {
        media.add(png("v.png", 30, 30), "image/png");
        PictureSelectorWeChatStyleActivity picker = start(PictureMimeType.ofImage(), true);
        TestMediaStore.tap(picker, 0);
        // Back is pressed after a tap, so the selection made must not be returned.
        picker.onBackPressed();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(picker).getResultCode());
        assertNull(Shadows.shadowOf(picker).getResultIntent());
    }

    /** Starts the picker before its own super.onCreate, as JiawenziActivity and VideoGifActivity do. */
    public static class EarlyCaller extends AppCompatActivity {
        /**
         * Filled by onActivityResult with each returned copy's path.
         */
        final List<String> paths = new ArrayList<>();
        int requestCode;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Called before super.onCreate; request code 2 is what onActivityResult must receive.
            PictureSelector.startMyPictureSelector(this, PictureMimeType.ofVideo(), true, false, 2);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            this.requestCode = requestCode;
            for (LocalMedia m : PictureSelector.obtainMultipleResult(data)) {
                paths.add(m.getAndroidQToPath());
            }
        }
    }

    @Test
    public void callerStartingBeforeItsOnCreateGetsThePickedVideo() throws IOException {
        // PNG bytes registered as video/mp4, so the store puts the file in the video table.
        File video = png("clip.mp4", 30, 30);
        media.add(video, "video/mp4");
        media.add(png("still.png", 30, 30), "image/png");
        EarlyCaller caller = Robolectric.buildActivity(EarlyCaller.class).setup().get();

        // Position 0 must be clip.mp4 even though still.png was added later, which holds only if
        // the video grid leaves images out.
        TestMediaStore.pick(caller, 0);

        assertEquals(2, caller.requestCode);
        assertEquals(1, caller.paths.size());
        // Compared by length because the returned path is a copy, not the source file.
        assertEquals(video.length(), new File(caller.paths.get(0)).length());
    }

    @Test
    public void crashReachesAppHandlerThenThePreviousOne() {
        // Saved so the finally block can restore the process-wide handler for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<String> seen = new ArrayList<>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add("previous " + e.getMessage()));
            // The expected order, app first and then previous, means init installs a handler that
            // calls the given one and then the handler that was default before.
            PictureSelectorCrashUtils.init((t, e) -> seen.add("app " + e.getMessage()));
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        } finally {
            // Restored before asserting, so a failure cannot leave the test handlers installed.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals("[app boom, previous boom]", seen.toString());
    }
}
