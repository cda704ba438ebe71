package io.dcloud.feature.ad.utils;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;

/**
 * Reads the ad settings that the feature stores.
 */
public class AdUtils {

    /**
     * setPersonalizedAd stores its raw text in "AdConfig"/"PersonalizedAdEnable". Personalised ads
     * stay on until "false" (any case) is stored.
     */
    public static boolean isPersonalAdEnable(Context context) {
        String value = SP.getBundleData(context, "AdConfig", "PersonalizedAdEnable");
        return !"false".equalsIgnoreCase(value);
    }
}
