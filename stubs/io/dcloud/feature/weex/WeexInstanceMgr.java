// Stand-in for the hybrid-app host's Weex manager: the host's component names of plug-in
// components, and the webview each Weex instance belongs to (bound by the host).
package io.dcloud.feature.weex;

import io.dcloud.common.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class WeexInstanceMgr {

    private static WeexInstanceMgr sInstance;

    private final Map<String, Class> mComponents = new HashMap<>();
    private final Map<Object, IWebview> mWebviews = new WeakHashMap<>();

    private WeexInstanceMgr() {
    }

    public static synchronized WeexInstanceMgr self() {
        if (sInstance == null) {
            sInstance = new WeexInstanceMgr();
        }
        return sInstance;
    }

    public synchronized void addComponentByName(String name, Class componentClass) {
        mComponents.put(name, componentClass);
    }

    /** For the host: the Weex instance (a WXSDKInstance) runs in that webview. */
    public synchronized void bindWebview(Object instance, IWebview webview) {
        mWebviews.put(instance, webview);
    }

    /** The webview bound to the Weex instance, or null. */
    public synchronized IWebview findWebview(Object instance) {
        return instance == null ? null : mWebviews.get(instance);
    }
}
