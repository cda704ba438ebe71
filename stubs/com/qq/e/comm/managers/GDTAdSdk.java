// Stand-in for the GDT ad SDK's entry point: init only records the app id it was given.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    /** The app id of the last init call (null before any init); readable by tests. */
    public static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
