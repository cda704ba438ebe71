// Stand-in for the hybrid-app host's adapter helper: the activity handler of a host activity
// (the WebAppActivity itself), null for any other activity.
package io.src.dcloud.adapter;

import android.app.Activity;

import io.dcloud.WebAppActivity;

public final class DCloudAdapterUtil {

    private DCloudAdapterUtil() {
    }

    public static Object getIActivityHandler(Activity activity) {
        return activity instanceof WebAppActivity ? activity : null;
    }
}
