// Stand-in for the hybrid-app host's frame (window) around a webview: its app, its webview and
// the window manager that forwards events to the features.
package io.dcloud.common.DHInterface;

public interface IFrameView {

    IApp obtainApp();

    IWebview obtainWebView();

    AbsMgr obtainWindowMgr();
}
