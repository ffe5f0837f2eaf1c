package com.lanmeto.dttpzz.pictureselector.app;

import com.lanmeto.dttpzz.pictureselector.engine.PictureSelectorEngine;
import com.lanmeto.dttpzz.pictureselector.engine.PictureSelectorEngineImp;

/**
 * Holds the IApp the application registered. The picker takes its engine from here, or a default
 * one when nothing is registered (App registers only after the privacy agreement).
 */
public class PictureAppMaster {
    private static final PictureAppMaster INSTANCE = new PictureAppMaster();
    private IApp app;

    private PictureAppMaster() {
    }

    public static PictureAppMaster getInstance() {
        return INSTANCE;
    }

    public void setApp(IApp app) {
        this.app = app;
    }

    public PictureSelectorEngine getPictureSelectorEngine() {
        if (app != null) {
            return app.getPictureSelectorEngine();
        }
        return new PictureSelectorEngineImp();
    }
}
