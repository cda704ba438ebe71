// Stand-in for the hybrid-app host's permission helper: ROM check (never EMUI here) and the
// permission state of the app.
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /** This machine does not run Huawei's EMUI. */
    public static boolean isEMUIRom(Context context) {
        return false;
    }

    /**
     * PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1) for this process; appName
     * only names the app in the host's dialogs.
     */
    public static int checkSelfPermission(Context context, String permission, String appName) {
        if (context == null || permission == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
