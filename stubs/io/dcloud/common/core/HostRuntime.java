// Stand-in for the hybrid-app host's process-wide state: the application context that host
// utilities (settings, assets, manifest meta-data) work with.
package io.dcloud.common.core;

import android.content.Context;

public final class HostRuntime {

    private static volatile Context sAppContext;

    private HostRuntime() {
    }

    /**
     * Keeps the application context of the given context; the latest one wins (a new app start
     * replaces the previous one). HostWebview and FeatureMgr call it; host utilities call it with
     * any context they are handed.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
    }

    /** The application context, or null before any context was seen. */
    public static Context context() {
        return sAppContext;
    }
}
