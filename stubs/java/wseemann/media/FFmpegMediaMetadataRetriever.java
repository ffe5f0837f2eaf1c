/*
 * Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (com.github.wseemann:FFmpegMediaMetadataRetriever),
 * whose native FFmpeg libraries never load on a desktop JVM. Same members VideoTools calls; it reads
 * the real mp4 through jcodec 0.2.5 (pure Java).
 */
package wseemann.media;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;

public class FFmpegMediaMetadataRetriever {
    public static final int OPTION_PREVIOUS_SYNC = 0;
    public static final int OPTION_NEXT_SYNC = 1;
    public static final int OPTION_CLOSEST_SYNC = 2;
    public static final int OPTION_CLOSEST = 3;

    private FileChannelWrapper channel;
    private FrameGrab grab;

    /** Opens the file; like the library, a file it cannot read throws IllegalArgumentException. */
    public void setDataSource(String path) throws IllegalArgumentException {
        release();
        try {
            channel = NIOUtils.readableChannel(new File(path));
            grab = FrameGrab.createFrameGrab(channel);
        } catch (Exception e) {
            release();
            throw new IllegalArgumentException(e);
        }
    }

    /** "duration" in ms and "rotate" in degrees, as strings; other keys or no source give null. */
    public String extractMetadata(String key) {
        if (grab == null) {
            return null;
        }
        DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
        if ("duration".equals(key)) {
            return String.valueOf(Math.round(meta.getTotalDuration() * 1000));
        }
        if ("rotate".equals(key)) {
            DemuxerTrackMeta.Orientation o = meta.getOrientation();
            if (o == DemuxerTrackMeta.Orientation.D_90) return "90";
            if (o == DemuxerTrackMeta.Orientation.D_180) return "180";
            if (o == DemuxerTrackMeta.Orientation.D_270) return "270";
            return "0";
        }
        return null;
    }

    /** The frame at timeUs (microseconds), cropped to the video's size; null when it can't be read. */
    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (grab == null) {
            return null;
        }
        try {
            if (option == OPTION_CLOSEST) {
                grab.seekToSecondPrecise(timeUs / 1000000.0);
            } else {
                grab.seekToSecondSloppy(timeUs / 1000000.0);
            }
            Picture pic = grab.getNativeFrame();
            if (pic == null) {
                return null;
            }
            Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
            Transform transform = ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB);
            transform.transform(pic, rgb);
            // jcodec pads to whole macroblocks: keep only the coded size
            int w = pic.getCroppedWidth();
            int h = pic.getCroppedHeight();
            Size size = grab.getVideoTrack().getMeta().getVideoCodecMeta().getSize();
            if (size != null) {
                w = Math.min(w, size.getWidth());
                h = Math.min(h, size.getHeight());
            }
            byte[] data = rgb.getPlaneData(0);
            int stride = rgb.getWidth() * 3;
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * stride + x * 3;
                    // jcodec keeps samples as value - 128
                    int r = data[i] + 128;
                    int g = data[i + 1] + 128;
                    int b = data[i + 2] + 128;
                    argb[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
            }
            return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void release() {
        grab = null;
        if (channel != null) {
            NIOUtils.closeQuietly(channel);
            channel = null;
        }
    }
}
