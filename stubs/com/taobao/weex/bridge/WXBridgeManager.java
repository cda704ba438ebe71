// Stand-in for the Weex engine's JS bridge: style heights set by components are recorded
// (per instance id and ref) and printed as `style <ref> height=<h>`.
package com.taobao.weex.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXBridgeManager {
    private static final WXBridgeManager sInstance = new WXBridgeManager();

    private final Map<String, Float> mStyleHeights = new ConcurrentHashMap<>();

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    public void setStyleHeight(String instanceId, String ref, float height) {
        mStyleHeights.put(instanceId + "/" + ref, height);
        System.out.println("style " + ref + " height=" + height);
    }

    /** The last height set for that component, or null. */
    public Float getStyleHeight(String instanceId, String ref) {
        return mStyleHeights.get(instanceId + "/" + ref);
    }
}
