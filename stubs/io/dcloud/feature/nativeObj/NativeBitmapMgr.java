// Stand-in for the hybrid-app host's native view manager base: the native views of an app by
// uuid, their lookup and removal; execute / doForFeature answer nothing by default.
package io.dcloud.feature.nativeObj;

import android.view.ViewGroup;

import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class NativeBitmapMgr {

    protected HashMap<String, NativeView> mNativeViews = new HashMap<>();

    public String execute(IWebview webview, String action, String[] args) {
        return null;
    }

    public Object doForFeature(String action, Object arg) {
        return null;
    }

    /** Removes the view from the map, drops its content and takes it off the screen. */
    public synchronized void destroyNativeView(NativeView view) {
        if (view == null) {
            return;
        }
        Iterator<Map.Entry<String, NativeView>> it = mNativeViews.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == view) {
                it.remove();
            }
        }
        view.clearNativeViewData();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public INativeBitmap getBitmapByUuid(String uuid) {
        return mNativeViews.get(uuid);
    }

    /** Destroys every native view of the app. */
    public void destroy() {
        for (NativeView view : new ArrayList<>(mNativeViews.values())) {
            destroyNativeView(view);
        }
        mNativeViews.clear();
    }
}
