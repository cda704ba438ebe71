/*
 * Computes pixel heights for the parts of a feed ad layout from the ad's image mode, converting dp
 * and sp through DensityUtils. The object argument must be a TTFeedAd, or the cast throws.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

import io.dcloud.common.util.DensityUtils;

import java.util.List;

public class HeightCsjUtil {


    public static float getContentHeight(Context context, Object object, int screenWith) {
        TTFeedAd ad = (TTFeedAd) object;
        float height = 0f;
        // Modes 4 and 2 use fixed dp heights; any other mode scales the first image to screenWith,
        // keeping its aspect ratio.
        switch (ad.getImageMode()) {
            case 4:
                height = DensityUtils.dp2px(context, 110);
                break;
            case 2:
                height = DensityUtils.dp2px(context, 100);
                break;
            default:
                int imageWidth = 0;
                int imageHeight = 0;
                List<TTImage> imageList = ad.getImageList();
                // Height stays 0 when the list is empty or the first image is null or invalid.
                if (imageList != null && !ad.getImageList().isEmpty()) {
                    TTImage image = ad.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        imageWidth = image.getWidth();
                        imageHeight = image.getHeight();
                    }
                }
                // The zero-width guard avoids division by zero; the product is integer-divided
                // before widening, so 1080*720/1280 gives 607, not 607.5.
                if (imageWidth > 0) {
                    height = (screenWith * imageHeight) / imageWidth;
                }
                break;
        }
        return height;
    }

    public static float getTopHeight(Context context, Object object) {
        TTFeedAd ad = (TTFeedAd) object;
        float height = 0f;
        switch (ad.getImageMode()) {
            case 2:
                height = 0;
                break;
            default:
                // Every mode other than 2 gets 23sp plus 20dp.
                height = DensityUtils.sp2px(context, 23f) + DensityUtils.dp2px(context, 20f);
                break;
        }
        return height;
    }

    public static float getBottomHeight(Context context) {
        return DensityUtils.dp2px(context, 45f);
    }

    public static float getTotalHeight(Context context, Object object, int screenWith) {
        return 0;
    }
}
