package com.mivorio.dev625086.app643414;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts for layouts that adapt their columns.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The width, in pixels, that the minimum number of columns shares: the screen's shorter side,
     * so portrait keeps the minimum and landscape gains columns.
     */
    static int getReferenceWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
