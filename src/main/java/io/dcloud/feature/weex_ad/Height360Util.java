package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.ak.torch.core.ad.TorchSemiNativeAd;

import io.dcloud.common.util.DensityUtils;

/**
 * Height estimates for a 360 self-rendered ad, in pixels.
 */
public class Height360Util {

    /**
     * The object must be a TorchSemiNativeAd, or the cast throws. The large image (mode 10) and
     * the video (mode 13) fill the width at 16:9, e.g. 1080 gives 607; other modes give 0.
     */
    public static float getContentHeight(Context context, Object object, int screenWith) {
        TorchSemiNativeAd ad = (TorchSemiNativeAd) object;
        switch (ad.getShowMode()) {
            case 10:
            case 13:
                // Integer division truncates: 1080 * 9 / 16 is 607.5, which becomes 607.
                return (screenWith * 9) / 16;
            default:
                return 0;
        }
    }

    /**
     * Title area: 23sp plus 20dp.
     */
    public static float getTopHeight(Context context, Object object) {
        // Unlike getContentHeight this does not read the object, so any object, even null, is
        // accepted.
        return DensityUtils.sp2px(context, 23f) + DensityUtils.dp2px(context, 20f);
    }

    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context, 45f);
    }
}
