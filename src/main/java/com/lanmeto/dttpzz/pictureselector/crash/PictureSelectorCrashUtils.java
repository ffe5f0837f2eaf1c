package com.lanmeto.dttpzz.pictureselector.crash;

/**
 * Lets the app see an uncaught crash first; the crash then goes on to the handler that was the
 * default before, so the process still ends as usual.
 */
public class PictureSelectorCrashUtils {
    private PictureSelectorCrashUtils() {
    }

    public static void init(Thread.UncaughtExceptionHandler handler) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            handler.uncaughtException(t, e);
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        });
    }
}
