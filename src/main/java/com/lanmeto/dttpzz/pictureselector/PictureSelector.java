package com.lanmeto.dttpzz.pictureselector;

import android.app.Activity;
import android.content.Intent;

import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's media picker and reads back what was picked.
 */
public final class PictureSelector {
    static final String EXTRA_MIME_TYPE = "picture_mime_type";
    static final String EXTRA_SINGLE = "picture_single_selection";
    static final String EXTRA_RESULT = "picture_select_list";

    private PictureSelector() {
    }

    /**
     * Starts the picker for a result under requestCode. Only the caller's Context and its
     * startActivityForResult are used, so this works before the caller's own super.onCreate.
     * forEditor is passed by the image editor; the picker is the same for it.
     */
    public static void startMyPictureSelector(Activity activity, int mimeType, boolean singleSelection,
                                              boolean forEditor, int requestCode) {
        Intent intent = new Intent(activity, PictureSelectorWeChatStyleActivity.class);
        intent.putExtra(EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(EXTRA_SINGLE, singleSelection);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked items in the order they were chosen; empty if the Intent holds none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        ArrayList<LocalMedia> list = data.getParcelableArrayListExtra(EXTRA_RESULT);
        return list != null ? list : new ArrayList<LocalMedia>();
    }
}
