// Host stand-in: the running app (id, name and reference sizes taken from the activity's display).
package io.dcloud.common.core;

import android.content.Context;
import android.util.DisplayMetrics;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.util.BaseInfo;

public class HostApp implements IApp {

    private final Context mContext;
    private final String mAppId;
    private final String mAppName;

    public HostApp(Context context, String appId, String appName) {
        mContext = context;
        mAppId = appId;
        mAppName = appName;
        HostRuntime.init(context);
        // The app the host starts is its boot app.
        BaseInfo.sDefaultBootApp = appId;
    }

    @Override
    public String obtainAppId() {
        return mAppId;
    }

    @Override
    public String obtainAppName() {
        return mAppName;
    }

    /**
     * 0: app width, 1: app height, 2: screen height, in pixels of the activity's display;
     * anything else 0.
     */
    @Override
    public int getInt(int which) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        switch (which) {
            case 0:
                return dm.widthPixels;
            case 1:
            case 2:
                return dm.heightPixels;
            default:
                return 0;
        }
    }

    @Override
    public String toString() {
        return "HostApp[" + mAppId + "]";
    }
}
