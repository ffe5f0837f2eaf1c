package com.lanmeto.dttpzz.pictureselector.app;

import android.content.Context;

import com.lanmeto.dttpzz.pictureselector.engine.PictureSelectorEngine;

/**
 * What the application hands the picture selector.
 */
public interface IApp {
    Context getAppContext();

    PictureSelectorEngine getPictureSelectorEngine();
}
