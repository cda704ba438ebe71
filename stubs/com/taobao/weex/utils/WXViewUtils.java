// Stand-in for the Weex engine's view utilities: screen sizes in pixels from the context's display.
package com.taobao.weex.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WXViewUtils {
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The whole display height, status and navigation bars included. */
    public static int getFullScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            if (metrics.heightPixels > 0) {
                return metrics.heightPixels;
            }
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
