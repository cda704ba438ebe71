// Stand-in for the Baidu ad SDK's download-dialog settings, built by its Builder. The stand-in
// shows no download dialog, so the choices are not kept.
package com.baidu.mobads.sdk.api;

public class BDDialogParams {

    public static class Builder {

        public Builder setDlDialogType(int type) {
            return this;
        }

        public Builder setDlDialogAnimStyle(int style) {
            return this;
        }

        public BDDialogParams build() {
            return new BDDialogParams();
        }
    }
}
