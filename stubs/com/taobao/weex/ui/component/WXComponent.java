// Stand-in for the Weex engine's component base class: owns its host view (made by
// initComponentHostView, then handed to onHostViewInitialized), its events, its layout size and its
// destroyed state.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private final Set<String> mEvents = new LinkedHashSet<>();
    private ContentBoxMeasurement mContentBoxMeasurement;
    private T mHost;
    private float mLayoutWidth;
    private float mLayoutHeight;
    private boolean mDestroyed;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    /** Builds the host view once, as the engine does when the node is created. */
    public final void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
            onHostViewInitialized(mHost);
        }
    }

    /** Called by createView once the host view is kept, so getHostView() answers it. */
    protected void onHostViewInitialized(T host) {
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance == null ? null : mInstance.getInstanceId();
    }

    public String getRef() {
        return mBasicComponentData == null ? null : mBasicComponentData.getRef();
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public void setContentBoxMeasurement(ContentBoxMeasurement contentBoxMeasurement) {
        mContentBoxMeasurement = contentBoxMeasurement;
    }

    /**
     * Layout pass: a defined size is EXACTLY, an undefined one (NaN) UNSPECIFIED; the measure
     * function, when set, gives the final size.
     */
    public void measure(float width, float height) {
        float w = CSSConstants.isUndefined(width) ? 0 : width;
        float h = CSSConstants.isUndefined(height) ? 0 : height;
        ContentBoxMeasurement measurement = mContentBoxMeasurement;
        if (measurement != null) {
            measurement.layoutBefore();
            measurement.measure(width, height,
                    CSSConstants.isUndefined(width) ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY,
                    CSSConstants.isUndefined(height) ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
            w = measurement.getWidth();
            h = measurement.getHeight();
            measurement.layoutAfter(w, h);
        }
        mLayoutWidth = w;
        mLayoutHeight = h;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }

    public void addEvent(String type) {
        if (type != null && !type.isEmpty()) {
            mEvents.add(type);
        }
    }

    public void removeEvent(String type) {
        if (type != null && mEvents.remove(type)) {
            removeEventFromView(type);
        }
    }

    protected void removeEventFromView(String type) {
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    /** Prints `event <ref> <type> <params as JSON>`. */
    public void fireEvent(String type, Map<String, Object> params) {
        // Nothing reaches JS here, unlike Weex, where the event is sent through the bridge to the
        // page.
        String json = params == null ? "{}" : JSON.toJSONString(params, SerializerFeature.MapSortField);
        System.out.println("event " + getRef() + " " + type + " " + json);
    }

    public boolean isDestoryed() {
        return mDestroyed;
    }

    /** Marks the component destroyed and removes its events. */
    public void destroy() {
        mDestroyed = true;
        for (String type : new ArrayList<>(mEvents)) {
            removeEvent(type);
        }
    }
}
