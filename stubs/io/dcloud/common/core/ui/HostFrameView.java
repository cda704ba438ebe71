// Host stand-in: the frame (window) around a webview: its app, its webview and the window manager,
// which here is the feature manager (it forwards event 10 to the features).
package io.dcloud.common.core.ui;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

public class HostFrameView implements IFrameView {

    private final IApp mApp;
    private final IWebview mWebview;
    private final AbsMgr mWindowMgr;

    /** Binds itself to the webview when that is a HostWebview. */
    public HostFrameView(IApp app, IWebview webview, AbsMgr windowMgr) {
        mApp = app;
        mWebview = webview;
        mWindowMgr = windowMgr;
        if (webview instanceof HostWebview) {
            ((HostWebview) webview).setFrameView(this);
        }
    }

    @Override
    public IApp obtainApp() {
        return mApp;
    }

    @Override
    public IWebview obtainWebView() {
        return mWebview;
    }

    @Override
    public AbsMgr obtainWindowMgr() {
        return mWindowMgr;
    }

    @Override
    public String toString() {
        return "HostFrameView[" + (mApp != null ? mApp.obtainAppId() : "") + "]";
    }
}
