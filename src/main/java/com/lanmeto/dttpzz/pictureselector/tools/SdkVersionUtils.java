package com.lanmeto.dttpzz.pictureselector.tools;

import android.os.Build;

public final class SdkVersionUtils {
    private SdkVersionUtils() {
    }

    /**
     * From Android Q (API 29) on, shared media is reached through content Uris only, so callers
     * use LocalMedia.getAndroidQToPath.
     */
    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
