/*
 * Checks what Publicdata.tupianpath returns for the Android Q picture folder. The method recreates
 * the folder when it is missing. It lists only files directly inside whose size is over 1024 bytes
 * and whose names end in ".gif" or ".GIF", but not ".Gif".
 */
package com.lanmeto.dttpzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PublicdataTest {
    /**
     * Writes size zero bytes, so only the file's length matters to the check.
     */
    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void tupianpathListsOnlyGifsOver1024BytesDirectlyInThePictureFolder() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File folder = context.getExternalFilesDir(Publicdata.PIC_FILE_PATH_androidQ);
        // Deleting the empty folder tests that tupianpath recreates it and returns an empty list.
        folder.delete();
        assertTrue(Publicdata.tupianpath(context).isEmpty());
        assertTrue(folder.isDirectory());

        write(new File(folder, "big.gif"), 2000);
        write(new File(folder, "BIG2.GIF"), 2000);
        // Exactly 1024 bytes is left out, so the size limit is strictly greater than 1024.
        write(new File(folder, "small.gif"), 1024);
        write(new File(folder, "mixed.Gif"), 2000);
        write(new File(folder, "picture.png"), 2000);
        // A directory named like a GIF is skipped, and the GIF inside it is not listed, so
        // subfolders are not searched.
        File sub = new File(folder, "sub.gif");
        sub.mkdirs();
        write(new File(sub, "inner.gif"), 2000);

        ArrayList<File> gifs = Publicdata.tupianpath(context);
        assertEquals(2, gifs.size());
        for (File gif : gifs) {
            assertTrue(gif.getName().equals("big.gif") || gif.getName().equals("BIG2.GIF"));
        }
    }
}
