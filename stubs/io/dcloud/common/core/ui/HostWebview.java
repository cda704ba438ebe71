// Host stand-in: the webview of a page. It gives the feature its context, activity, app, frame
// and scale, and receives JS callbacks: one printed line each,
// "callback <id> <OK|ERROR> keep=<bool> <payload>", also kept in `callbacks` for tests.
package io.dcloud.common.core.ui;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.core.HostRuntime;
import io.dcloud.common.util.JSUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostWebview implements IWebview {

    /** Every callback line delivered to this webview, in order. */
    public final List<String> callbacks = new CopyOnWriteArrayList<>();

    private final Activity mActivity;
    private final IApp mApp;
    private IFrameView mFrameView;

    public HostWebview(Activity activity, IApp app) {
        mActivity = activity;
        mApp = app;
        HostRuntime.init(activity);
    }

    /** Set by the frame view that holds this webview. */
    public void setFrameView(IFrameView frameView) {
        mFrameView = frameView;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public IApp obtainApp() {
        return mApp;
    }

    @Override
    public IFrameView obtainFrameView() {
        return mFrameView;
    }

    /** The display density: one CSS pixel is `scale` device pixels. */
    @Override
    public float getScale() {
        return mActivity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onCallback(String callbackId, int status, boolean keepCallback, String payload) {
        String line = "callback " + callbackId + " " + (status == JSUtil.ERROR ? "ERROR" : "OK")
                + " keep=" + keepCallback + " " + payload;
        callbacks.add(line);
        System.out.println(line);
    }

    @Override
    public String toString() {
        return "HostWebview[" + (mApp != null ? mApp.obtainAppId() : "") + "]";
    }
}
