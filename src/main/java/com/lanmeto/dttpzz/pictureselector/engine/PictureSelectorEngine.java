package com.lanmeto.dttpzz.pictureselector.engine;

import android.widget.ImageView;

import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;

/**
 * Loads what the picker shows for one media item.
 */
public interface PictureSelectorEngine {
    /** Puts a small picture of the item, about size pixels across, into the view. */
    void loadGridImage(ImageView view, LocalMedia media, int size);
}
