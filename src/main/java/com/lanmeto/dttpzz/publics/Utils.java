/*
 * Static helpers shared by the app: a click debouncer, EXIF-based photo rotation, file Uris, image
 * MIME lookup, a blank-string check, formatted time, one lazily built HTTP client and window
 * sizes. Two fields hold state across the whole process: the last accepted click time and the HTTP
 * client.
 */
package com.lanmeto.dttpzz.publics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 工具类
 */
public class Utils {
    /**
     * One timestamp for every caller, so a fast click on one control also blocks another.
     */
    private static long lastClickTime = 0;
    private static OkHttpClient httpClient;

    /**
     * 防止连续点击: true when the last accepted click was less than ms ago.
     */
    public static synchronized boolean isFastClick(long ms) {
        long now = System.currentTimeMillis();
        // Example: ms 500, last accepted at 1000, now 1300, so 300 < 500 gives true and the stamp
        // stays at 1000; rejected clicks don't extend the window.
        if (now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 按照片的EXIF方向旋转图片
     */
    public static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        ExifInterface ei;
        InputStream input = null;
        // From N the EXIF data is read from the resolver's stream, which works for content Uris;
        // before N only the Uri path is used, so a file Uri is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            input = context.getContentResolver().openInputStream(selectedImage);
            ei = new ExifInterface(input);
        } else {
            ei = new ExifInterface(selectedImage.getPath());
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // The stream is closed once the orientation tag has been read.
        if (input != null) {
            input.close();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            // Normal, undefined and mirrored orientations return the same bitmap unchanged.
            default:
                return img;
        }
    }

    /**
     * 文件的Uri: from Android N through the app's FileProvider
     */
    public static Uri getUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority, package name plus ".fileprovider", must match a FileProvider declared
            // in the manifest.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 旋转图片; the source is recycled when a new bitmap was made
     */
    public static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap may return the same instance when no change is needed, such as degree 0.
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        // The source is recycled only when a new bitmap was made, so callers must use the returned
        // bitmap and drop the old reference.
        if (rotatedImg != img) {
            img.recycle();
        }
        return rotatedImg;
    }

    /**
     * 图片的MIME类型, e.g. "image/png"; "" when it can't be read
     */
    public static String getPictrueType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only the bounds are decoded, so no pixels are loaded; an unreadable file gives "".
        return options.outMimeType == null ? "" : options.outMimeType;
    }

    public static boolean isEmpty(String str) {
        // Null, empty and whitespace-only strings all count as empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 按格式返回当前时间
     */
    public static String getTimeWithFormat(String format) {
        // Locale.CHINA fixes month and day names regardless of the device locale.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    public static synchronized OkHttpClient getHttpClient() {
        // Built once and reused; synchronized so concurrent first calls don't build two clients.
        // Connect and read time out after 10 seconds.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the default display of this activity's window manager.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
