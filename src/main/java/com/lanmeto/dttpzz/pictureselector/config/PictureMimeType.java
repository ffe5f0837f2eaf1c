package com.lanmeto.dttpzz.pictureselector.config;

/**
 * The kinds of media the picker can list.
 */
public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    /** GIF 动图 only */
    public static final int TYPE_MY_GIF = 3;

    public static final String MIME_GIF = "image/gif";

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    public static int ofMyGIF() {
        return TYPE_MY_GIF;
    }
}
