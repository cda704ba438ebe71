// Stand-in for the hybrid-app host's general helper: empty checks, CSS size to screen pixels,
// dp to px, colour text to colour, device path check.
package io.dcloud.common.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class PdrUtil {

    private PdrUtil() {
    }

    /** True for null and for an empty string (or an empty text of the object). */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        return value.toString().length() == 0;
    }

    /**
     * CSS size to screen pixels: "50%" is that share of reference; "300px" and "300" are CSS
     * pixels times scale. Empty, "auto" or unparsable text gives defaultValue.
     */
    public static int convertToScreenInt(String value, int reference, int defaultValue, float scale) {
        if (value == null) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase();
        if (v.length() == 0) {
            return defaultValue;
        }
        try {
            if (v.endsWith("%")) {
                float percent = Float.parseFloat(v.substring(0, v.length() - 1).trim());
                return Math.round(reference * percent / 100f);
            }
            if (v.endsWith("px")) {
                v = v.substring(0, v.length() - 2).trim();
            }
            return Math.round(Float.parseFloat(v) * scale);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int pxFromDp(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * "#rgb", "#rrggbb" or "#aarrggbb" (alpha ff when not given) to a colour int; -1 when the text
     * is empty or unparsable.
     */
    public static int stringToColor(String value) {
        if (value == null) {
            return -1;
        }
        String v = value.trim();
        if (!v.startsWith("#")) {
            return -1;
        }
        String hex = v.substring(1);
        try {
            switch (hex.length()) {
                case 3: {
                    int r = Integer.parseInt(hex.substring(0, 1), 16);
                    int g = Integer.parseInt(hex.substring(1, 2), 16);
                    int b = Integer.parseInt(hex.substring(2, 3), 16);
                    return 0xff000000 | (r * 17) << 16 | (g * 17) << 8 | (b * 17);
                }
                case 6:
                    return 0xff000000 | Integer.parseInt(hex, 16);
                case 8:
                    return (int) Long.parseLong(hex, 16);
                default:
                    return -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** True for an absolute path of the device's file system (as opposed to an app resource). */
    public static boolean isDeviceRootDir(String path) {
        return path != null && path.startsWith("/");
    }
}
