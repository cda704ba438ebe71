package io.dcloud.feature.ad.utils;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;

/**
 * Reads the ad settings that the feature stores.
 */
public class AdUtils {

    /**
     * setPersonalizedAd stores its raw text in "AdConfig"/"PersonalizedAdEnable" and hands the
     * providers Boolean.parseBoolean of it; the stored text is read the same way. Personalised ads
     * are on while nothing is stored.
     */
    public static boolean isPersonalAdEnable(Context context) {
        String value = SP.getBundleData(context, "AdConfig", "PersonalizedAdEnable");
        // Any stored text other than "true" in any letter case turns them off, e.g. "1" or "yes".
        return value == null || Boolean.parseBoolean(value);
    }
}
