package com.lanmeto.dttpzz.pictureselector.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked media item, as handed back to the caller in the result Intent.
 * This picker neither crops nor compresses, so isCut/isCompressed/isOriginal are always false and
 * their paths null; callers then read getAndroidQToPath (Android Q on) or getPath.
 */
public class LocalMedia implements Parcelable {
    private final String uri;
    private final String path;
    private final String mimeType;
    private final int width;
    private final int height;
    private final long size;
    private String androidQToPath;

    /**
     * @param uri  the item's content Uri in MediaStore
     * @param path the file path below Android Q, the content Uri from Q on
     */
    public LocalMedia(String uri, String path, String mimeType, int width, int height, long size) {
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    protected LocalMedia(Parcel in) {
        uri = in.readString();
        path = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        androidQToPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeString(androidQToPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** A copy of the item in the app's own storage, readable as a plain file (Android Q on). */
    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }

    public boolean isOriginal() {
        return false;
    }

    public String getOriginalPath() {
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }
}
