package io.dcloud.feature.ad.gdt;

import android.content.Context;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import io.dcloud.common.util.DensityUtils;
import io.dcloud.feature.ad.IAdEntry;

/**
 * Height estimates for a gdt custom (unified) ad, in pixels. An IAdEntry is measured through the
 * ad it holds; any other object, such as an express view, measures 0.
 */
public class HeightUtil {

    private static NativeUnifiedADData unified(Object object) {
        // An entry is unwrapped to its ad, so both the entry and the bare SDK object measure the
        // same.
        if (object instanceof IAdEntry) {
            object = ((IAdEntry) object).getAd();
        }
        return object instanceof NativeUnifiedADData ? (NativeUnifiedADData) object : null;
    }

    /**
     * Pattern 3 (three images) returns a fixed 110dp and pattern 4 (small image) a fixed 100dp.
     * Large images and videos scale the picture to the width, e.g. 1280x720 on 1080 gives 607.
     */
    public static float getContentHeight(Context context, Object object, int screenWith) {
        NativeUnifiedADData ad = unified(object);
        if (ad == null) {
            return 0;
        }
        switch (ad.getAdPatternType()) {
            case 3:
                return DensityUtils.dp2px(context, 110);
            case 4:
                return DensityUtils.dp2px(context, 100);
            default:
                int imageWidth = ad.getPictureWidth();
                // Multiplying before dividing keeps precision, and the int result is truncated. A
                // width of 0 or less gives 0 rather than a divide by zero.
                return imageWidth > 0 ? (screenWith * ad.getPictureHeight()) / imageWidth : 0;
        }
    }

    /**
     * The small image pattern has no top area; all others reserve 23sp plus 20dp.
     */
    public static float getTopHeight(Context context, Object object) {
        NativeUnifiedADData ad = unified(object);
        if (ad == null || ad.getAdPatternType() == 4) {
            return 0;
        }
        return DensityUtils.sp2px(context, 23f) + DensityUtils.dp2px(context, 20f);
    }

    /**
     * The same for every pattern. It does not look at the ad.
     */
    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context, 45f);
    }

    /**
     * Top, content and bottom together. A width of 0 or less measures at the screen width.
     */
    public static float getTotalHeight(Context context, Object object, int screenWith) {
        // Checked first because getBottomHeight does not look at the object, so a non-unified
        // object would otherwise measure 45dp instead of 0.
        if (unified(object) == null) {
            return 0;
        }
        // A width of 0 or less stands for "not laid out yet".
        if (screenWith <= 0) {
            screenWith = context.getResources().getDisplayMetrics().widthPixels;
        }
        return getTopHeight(context, object) + getContentHeight(context, object, screenWith) + getBottomHeight(context);
    }
}
