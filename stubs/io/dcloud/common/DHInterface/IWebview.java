// Stand-in for the hybrid-app host's webview: the JS side of a feature call (context, activity,
// app, frame, scale) and the receiver of JS callbacks sent through JSUtil.execCallback.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

public interface IWebview {

    Context getContext();

    Activity getActivity();

    IApp obtainApp();

    IFrameView obtainFrameView();

    /** CSS pixel to device pixel factor. */
    float getScale();

    /**
     * Host delivery point of JSUtil.execCallback: one JS callback with its status
     * (JSUtil.OK / JSUtil.ERROR), keep flag and payload (JSON text or a quoted JS string).
     */
    void onCallback(String callbackId, int status, boolean keepCallback, String payload);
}
