/*
 * Draws grid pictures synchronously into the given view. loadGridImage clears the view, then picks
 * a source by MIME type and API level: video thumbnails from the system, anything else through
 * decodeSampled. Any IOException or RuntimeException leaves the view blank. decodeSampled reads
 * the bounds first and then decodes at a power-of-two sample size.
 */
package com.lanmeto.dttpzz.pictureselector.engine;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Size;
import android.widget.ImageView;

import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;
import com.lanmeto.dttpzz.pictureselector.tools.SdkVersionUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes grid pictures straight from MediaStore: images sampled down from their bytes, videos
 * through the system's thumbnails. An item that cannot be read stays blank.
 */
public class PictureSelectorEngineImp implements PictureSelectorEngine {

    @Override
    public void loadGridImage(ImageView view, LocalMedia media, int size) {
        // Cleared first so a recycled cell does not keep showing the previous item while decoding
        // or after a failure.
        view.setImageBitmap(null);
        ContentResolver resolver = view.getContext().getContentResolver();
        Uri uri = Uri.parse(media.getUri());
        Bitmap bitmap = null;
        try {
            if (media.getMimeType() != null && media.getMimeType().startsWith("video")) {
                if (SdkVersionUtils.checkedAndroid_Q()) {
                    bitmap = resolver.loadThumbnail(uri, new Size(size, size), null);
                } else {
                    // Below Q the older thumbnail API takes the numeric id, read from the Uri's
                    // last segment.
                    long id = Long.parseLong(uri.getLastPathSegment());
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                            MediaStore.Video.Thumbnails.MINI_KIND, null);
                }
            } else {
                bitmap = decodeSampled(resolver, uri, size);
            }
        } catch (IOException | RuntimeException e) {
            bitmap = null;
        }
        view.setImageBitmap(bitmap);
    }

    /**
     * Example: a 4000x3000 picture with size 270 steps the sample 1→2→4→8, then stops because
     * 4000/16 = 250 < 270. It decodes at 500x375, never smaller than size on either side.
     */
    private static Bitmap decodeSampled(ContentResolver resolver, Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Opened a second time because the bounds pass has already consumed the first stream.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
