// Stand-in for the hybrid-app host's native view (a native overlay a page creates by uuid): it
// lays itself out from its style (left, top, width, height as px / % / CSS numbers) and shows in
// the webview's activity. The view spans the app area from its top-left corner; its content sits
// at the inner rectangle (mInnerLeft, mInnerTop, mInnerWidth, mInnerHeight).
package io.dcloud.feature.nativeObj;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.PdrUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeView extends FrameLayout implements INativeBitmap {

    public String mUUID;
    /** The tag (id name) the page gave the view. */
    public String mTagName;
    protected IWebview mWebView;
    protected JSONObject mStyle = new JSONObject();

    public int mInnerLeft;
    public int mInnerTop;
    public int mInnerWidth;
    public int mInnerHeight;
    /** True when the content decides the height (the inner height is then not imposed). */
    public boolean isLayoutAdapt = false;

    protected int mAppScreenWidth;
    protected int mAppScreenHeight;
    /** The default drawing surface of the view (see attachCanvasView). */
    protected View mCanvasView;

    public NativeView(Context context, IWebview webview, String uuid, String tag, JSONObject style) {
        super(context);
        mUUID = uuid;
        mWebView = webview;
        mTagName = tag;
        init();
        setStyle(style != null ? style : new JSONObject(), false);
        attachCanvasView();
        showInActivity();
    }

    /** Reads the reference sizes: the app's width and screen height, else the display's. */
    protected void init() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        IApp app = mWebView != null ? mWebView.obtainApp() : null;
        mAppScreenWidth = app != null && app.getInt(0) > 0 ? app.getInt(0) : dm.widthPixels;
        mAppScreenHeight = app != null && app.getInt(2) > 0 ? app.getInt(2) : dm.heightPixels;
    }

    protected float getScale() {
        if (mWebView != null) {
            return mWebView.getScale();
        }
        return getContext().getResources().getDisplayMetrics().density;
    }

    /** Adds the drawing surface at the inner rectangle. */
    protected void attachCanvasView() {
        if (mCanvasView == null) {
            mCanvasView = new View(getContext());
        }
        if (mCanvasView.getParent() == null) {
            addView(mCanvasView, innerParams());
        } else {
            mCanvasView.setLayoutParams(innerParams());
        }
    }

    private FrameLayout.LayoutParams innerParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mInnerWidth, mInnerHeight);
        params.leftMargin = mInnerLeft;
        params.topMargin = mInnerTop;
        return params;
    }

    /**
     * Applies a style: left / width against the app width, top / height against the screen height,
     * CSS numbers times the webview scale; backgroundColor as a colour text. isUpdate merges the
     * keys into the current style, otherwise the style is replaced.
     */
    public void setStyle(JSONObject obj, boolean isUpdate) {
        if (obj == null) {
            return;
        }
        if (isUpdate) {
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    mStyle.put(key, obj.opt(key));
                } catch (JSONException e) {
                }
            }
        } else {
            mStyle = obj;
        }
        float scale = getScale();
        mInnerLeft = PdrUtil.convertToScreenInt(mStyle.optString("left", null), mAppScreenWidth, 0, scale);
        mInnerTop = PdrUtil.convertToScreenInt(mStyle.optString("top", null), mAppScreenHeight, 0, scale);
        mInnerWidth = PdrUtil.convertToScreenInt(mStyle.optString("width", null), mAppScreenWidth,
                mAppScreenWidth - mInnerLeft, scale);
        mInnerHeight = PdrUtil.convertToScreenInt(mStyle.optString("height", null), mAppScreenHeight,
                mAppScreenHeight - mInnerTop, scale);
        String color = mStyle.optString("backgroundColor", null);
        if (color != null && color.length() > 0) {
            try {
                setStyleBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
            }
        }
        if (isUpdate && mCanvasView != null && mCanvasView.getParent() == this) {
            mCanvasView.setLayoutParams(innerParams());
        }
    }

    public void setStyleBackgroundColor(int bgColor) {
        setBackgroundColor(bgColor);
    }

    /**
     * Sizes the view to the app width and mAppScreenHeight in its parent; relayoutChildren also
     * moves the canvas view to the inner rectangle.
     */
    protected void measureFitViewParent(boolean relayoutChildren) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = mAppScreenHeight;
            setLayoutParams(params);
        }
        if (relayoutChildren && mCanvasView != null && mCanvasView.getParent() == this) {
            mCanvasView.setLayoutParams(innerParams());
        }
    }

    /** The content measured measuredHeight: the inner height follows it and the view refits. */
    protected void measureChildViewToTop(int measuredHeight) {
        mInnerHeight = measuredHeight;
        mAppScreenHeight = Math.max(mInnerTop + mInnerHeight, mAppScreenHeight);
        measureFitViewParent(true);
    }

    /** The screen changed: re-reads the reference sizes and re-applies the style. */
    protected void configurationCange() {
        init();
        setStyle(mStyle, false);
        measureFitViewParent(true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationCange();
    }

    /** Drops the content: every child view, the canvas view included. */
    public void clearNativeViewData() {
        removeAllViews();
    }

    private void showInActivity() {
        final Activity activity = mWebView != null ? mWebView.getActivity() : null;
        if (activity == null) {
            return;
        }
        Runnable add = new Runnable() {
            @Override
            public void run() {
                if (getParent() == null) {
                    activity.addContentView(NativeView.this, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, mAppScreenHeight));
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            add.run();
        } else {
            new Handler(Looper.getMainLooper()).post(add);
        }
    }

    @Override
    public String toString() {
        return "NativeView[" + mUUID + "]";
    }
}
