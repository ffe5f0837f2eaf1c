/*
 * Reads the app's own version code and loads downsampled image thumbnails from file paths. Both
 * methods are static and stateless, and both return a fallback value (0 or null) instead of
 * throwing on their expected failures.
 */
package com.lanmeto.dttpzz.publics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 读取类
 */
public class IO {
    /** Longest side of a grid thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 300;

    /**
     * 当前版本号; 0 when the package can't be read
     */
    public static int getVersionCode(Context context) {
        // When the package name can't be resolved, the stack trace is printed and 0 is returned,
        // so callers must treat 0 as unknown.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 读取缩略图: a new bitmap downsampled to about THUMBNAIL_SIZE, null on failure
     */
    public static Bitmap getImageFromPath(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass only reads the width and height, so no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int max = Math.max(options.outWidth, options.outHeight);
            // If the file is missing or can't be decoded, the sizes are not positive and null is
            // returned.
            if (max <= 0) {
                return null;
            }
            int sample = 1;
            // Doubles the sample while the halved side still reaches THUMBNAIL_SIZE: for 1200 px,
            // 600 gives 2, 300 gives 4, 150 stops, so the result is 300 px. Images under 300 px
            // keep sample 1.
            while (max / (sample * 2) >= THUMBNAIL_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }
}
