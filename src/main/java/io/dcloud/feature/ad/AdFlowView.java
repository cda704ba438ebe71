/*
 * A native view that hosts a pluggable ad template child. It forwards binding, style,
 * configuration and clearing calls to that child and relays ad events back to JavaScript. Each
 * set*Listener method builds a listener that posts to the callback id at index 2 of its string
 * array. The call* methods run those listeners when set and do nothing otherwise. setClip clips
 * drawing and reDraw restores it.
 */
package io.dcloud.feature.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.nativeObj.NativeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ADFlowView></ADFlowView> 的原生view 内容绑定、内容大小改变
 */
public class AdFlowView extends NativeView {


    /**
     * Read by dispatchDraw; only setClip and reDraw change it.
     */
    private boolean isClip = false;

    public AdFlowView(Context context, IWebview iWebview, String viewId, String tag, JSONObject pJSStyle) {
        super(context, iWebview, viewId, tag, pJSStyle);
    }

    /**
     * Template view that receives the forwarded calls; until setChildView is called, every
     * forwarding method here does nothing.
     */
    private IADFlowView childView;

    public IADFlowView getChildView() {
        return childView;
    }

    public void setChildView(IADFlowView childView) {
        this.childView = childView;
    }

    public IWebview getIWebview() {
        return mWebView;
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Empty override, so the base class's version of this step does not run for this view.
     */
    @Override
    protected void attachCanvasView() {
    }

    /**
     * 自定义模板必须实现IADFlowView
     *
     * @param adEntry
     */
    public void bind(IAdEntry adEntry) {
        // Ignored when no template child has been set.
        if (childView != null) {
            childView.bind(adEntry);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isClip) {
            // 限定内容宽高，超出部分隐藏
            canvas.clipRect(new Rect(0, 0, 1500, 1800), Region.Op.DIFFERENCE);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * 隐藏内容
     */
    public void setClip() {
        this.isClip = true;
        // invalidate requests a redraw so the new clip state takes effect right away.
        invalidate();
    }

    /**
     * 重置内容
     */
    public void reDraw() {
        this.isClip = false;
        invalidate();
    }

    /**
     * 自定义模板必须实现IADFlowView
     *
     * @param adEntry
     */
    public void renderingBind(IAdEntry adEntry) {
        if (childView != null) {
            childView.renderBind(adEntry);
        }
    }

    /**
     * download 改变 回调
     */
    public void changeDownloadStatus() {
        if (childView != null) {
            childView.changeDownloadStatus();
        }
    }

    @Override
    protected void measureChildViewToTop(int measuredHeight) {
        super.measureChildViewToTop(measuredHeight);
    }

    @Override
    public void setStyleBackgroundColor(int bgColor) {
        super.setStyleBackgroundColor(bgColor);
    }

    @Override
    public void setStyle(JSONObject obj, boolean isUpdate) {
        super.setStyle(obj, isUpdate);
        // Raises the tracked screen height to at least the view's bottom edge before refitting.
        // Example: top 200 and height 600 lift 700 to 800, while 900 stays 900.
        mAppScreenHeight = Math.max(mInnerHeight + mInnerTop, mAppScreenHeight);
        measureFitViewParent(false);
        // The child gets the same style only after this view has been re-measured.
        if (childView != null) {
            childView.setStyle(obj, isUpdate);
        }
    }

    @Override
    protected void configurationCange() {
        super.configurationCange();
        if (childView != null) {
            childView.configurationChange();
        }
    }

    @Override
    public void clearNativeViewData() {
        super.clearNativeViewData();
        if (childView != null) {
            childView.clearNativeViewData();
        }
    }

    /**
     * Null until setDownloadListener runs; callDownloadListener drops events until then.
     */
    protected JsDownloadListener mJsDownloadListener;//下载状态监听

    public void setDownloadListener(IWebview pWebViewImpl, String[] array) {
        mJsDownloadListener = new JsDownloadListener() {
            @Override
            public void onDownloadListener(int status) {
                // array[2] is the JavaScript callback id. The array needs at least three elements,
                // read when the event fires rather than when the listener is set.
                String callback = array[2];
                JSONObject jsonObject = new JSONObject();
                int callbackType = JSUtil.OK;
                try {
                    jsonObject.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // keepCallback true keeps the callback registered, so every later status change
                // reaches the same function. Example payload: {"status":2}.
                boolean keepCallback = true;
                JSUtil.execCallback(pWebViewImpl, callback, jsonObject.toString(), callbackType, true, keepCallback);
            }
        };
    }


    protected JsRenderingListener mJsRenderingListener;//渲染状态监听

    public void setRenderingListener(IWebview pWebViewImpl, String[] array) {
        mJsRenderingListener = new JsRenderingListener() {
            @Override
            public void onRenderingListener(int status, int width, int height) {
                String callback = array[2];
                JSONObject jsonObject = new JSONObject();
                int callbackType = JSUtil.OK;
                try {
                    // Example: status 1 at 320 by 180 sends {"result":1,"width":320,"height":180}.
                    jsonObject.put("result", status);
                    jsonObject.put("width", width);
                    jsonObject.put("height", height);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the download listener, keepCallback is false, so the callback is not kept
                // for further events.
                boolean keepCallback = false;
                JSUtil.execCallback(pWebViewImpl, callback, jsonObject.toString(), callbackType, true, keepCallback);
            }
        };
    }

    protected JsDislikeListener mJsDislikeListener;//x按钮监听

    public void setDislikeListener(IWebview pWebViewImpl, String[] array) {
        mJsDislikeListener = new JsDislikeListener() {
            @Override
            public void onDislikeListener(String value) {
                String callback = array[2];
                JSONObject jsonObject = new JSONObject();
                int callbackType = JSUtil.OK;
                try {
                    jsonObject.put("value", value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean keepCallback = false;
                JSUtil.execCallback(pWebViewImpl, callback, jsonObject.toString(), callbackType, true, keepCallback);
            }
        };
    }

    /**
     * Reuses the dislike listener type for clicks; the string passed in is ignored.
     */
    protected JsDislikeListener mJsClickedListener;//点击监听

    public void setClickedListener(IWebview pWebViewImpl, String[] array) {
        mJsClickedListener = new JsDislikeListener() {
            @Override
            public void onDislikeListener(String value) {
                String callback = array[2];
                int callbackType = JSUtil.OK;
                boolean keepCallback = true;
                // Sends an empty payload with the flag after it set to false, where the other
                // listeners pass JSON text; keepCallback true lets repeated clicks reach the same
                // callback.
                JSUtil.execCallback(pWebViewImpl, callback, "", callbackType, false, keepCallback);
            }
        };
    }

    /**
     * 渲染回调
     *
     * @param type
     */
    public void callRenderingListener(int type, int width, int height) {
        // Events arriving before setRenderingListener are dropped.
        if (mJsRenderingListener != null) {
            mJsRenderingListener.onRenderingListener(type, width, height);
        }
    }

    /**
     * 下载状态回调
     *
     * @param status
     */
    public void callDownloadListener(int status) {
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(status);
        }
    }

    /**
     * 点击状态回调
     */
    public void callClickedListener() {
        if (mJsClickedListener != null) {
            // Passes an empty string only to satisfy the shared listener signature.
            mJsClickedListener.onDislikeListener("");
        }
    }

    /**
     * dislike 按钮点击回调
     *
     * @param value
     */
    public void callDislikeListener(String value) {
        if (mJsDislikeListener != null) {
            mJsDislikeListener.onDislikeListener(value);
        }
    }

    /**
     * Private listener types implemented only by the anonymous classes above.
     */
    private interface JsDownloadListener {
        void onDownloadListener(int status);
    }

    private interface JsRenderingListener {
        void onRenderingListener(int status, int width, int height);
    }

    private interface JsDislikeListener {
        void onDislikeListener(String value);
    }


}
