// Stand-in for the host's media picker screen helper: the screen height from display metrics.
package com.dmcbig.mediapicker.utils;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
