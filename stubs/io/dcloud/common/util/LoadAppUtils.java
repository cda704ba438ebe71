// Stand-in for the hybrid-app host's app helper: the app's label from the package manager.
package io.dcloud.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class LoadAppUtils {

    private LoadAppUtils() {
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label != null ? label.toString() : context.getPackageName();
    }
}
