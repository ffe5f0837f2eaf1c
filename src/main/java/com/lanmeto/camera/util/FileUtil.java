package com.lanmeto.camera.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Saves the bitmap as a JPEG in the folder dirName under the external storage root and
     * returns its path; a null bitmap or a failed write returns "".
     */
    public static String saveBitmap(String dirName, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
