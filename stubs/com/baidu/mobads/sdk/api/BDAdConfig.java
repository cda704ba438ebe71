// Stand-in for the Baidu ad SDK's init configuration: init() records the app sid the SDK runs with.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    private static volatile String initedAppsid;

    private final Context context;
    private final String appsid;
    private final BDDialogParams dialogParams;

    private BDAdConfig(Context context, Builder builder) {
        this.context = context;
        this.appsid = builder.appsid;
        this.dialogParams = builder.dialogParams;
    }

    public void init() {
        initedAppsid = appsid;
    }

    /** The app sid of the last init(), or null before any. */
    public static String getInitedAppsid() {
        return initedAppsid;
    }

    public static class Builder {
        private String appsid;
        private BDDialogParams dialogParams;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            this.dialogParams = params;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(context, this);
        }
    }
}
