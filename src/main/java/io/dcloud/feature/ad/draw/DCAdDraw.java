/*
 * A Weex component that displays a draw ad supplied by the app's ad feature. The data prop is
 * parsed as JSON, and its __id is sent with the frame view to the feature manager's getDrawAd
 * action. The entry that comes back goes to the AdDrawView host, which builds the
 * provider-specific renderer.
 */
package io.dcloud.feature.ad.draw;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.CSSConstants;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXViewUtils;

import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.weex.WeexInstanceMgr;

public class DCAdDraw extends WXComponent<AdDrawView> {
    public DCAdDraw(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // An undefined width or height falls back to the screen width or full-screen height;
        // defined dimensions are left as measured.
        setContentBoxMeasurement(new ContentBoxMeasurement() {
            @Override
            public void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode) {
                if (CSSConstants.isUndefined(width)) {
                    mMeasureWidth = WXViewUtils.getScreenWidth(getInstance().getContext());
                }
                if (CSSConstants.isUndefined(height)) {
                    mMeasureHeight = WXViewUtils.getFullScreenHeight(getInstance().getContext());
                }
            }

            @Override
            public void layoutBefore() {
            }

            @Override
            public void layoutAfter(float width, float height) {

            }
        });
    }

    @Override
    protected AdDrawView initComponentHostView(Context context) {
        return new AdDrawView(context, this);
    }

    @WXComponentProp(name = "data")
    public void setData(String dataString) {
        // An empty string or an empty JSON object ends here without any event.
        if (TextUtils.isEmpty(dataString)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(dataString);
        if (jsonObject == null || jsonObject.isEmpty()) {
            return;
        }
        IWebview webView = WeexInstanceMgr.self().findWebview(getInstance());
        Object entry = null;
        if (webView != null) {
            // The request array holds the webview, the feature name "ad", the action "getDrawAd"
            // and an argument array of the frame view and __id. processEvent routes it to the
            // feature manager.
            Object[] res = new Object[4];
            res[0] = webView;
            res[1] = "ad";
            res[2] = "getDrawAd";
            Object[] arguments = new Object[2];
            arguments[0] = webView.obtainFrameView();
            arguments[1] = jsonObject.getString("__id");
            res[3] = arguments;
            entry = webView.obtainFrameView().obtainWindowMgr().processEvent(IMgr.MgrType.FeatureMgr, 10,
                    res);
        }
        // A missing webview or a null result leaves the host view unchanged.
        if (entry == null) {
            return;
        }
        getHostView().setData((IAdEntry) entry);
    }
}
