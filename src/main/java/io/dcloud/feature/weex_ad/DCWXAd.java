/*
 * Weex component that shows a native ad inside an AdView host. The "data" property carries a JSON
 * string: its "provider" picks an ad module and its "__id" picks a cached ad there. The resolved
 * entry is bound to the host at the component's layout width. Data set before the host exists is
 * kept in a field and bound once onHostViewInitialized runs. A height passed to fireHeight is
 * stored, and the measurement callback uses it to size the component when its height is
 * unconstrained.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View.MeasureSpec;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.layout.ContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.ad.IAdEntry;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DCWXAd extends WXComponent<AdView> {
    private boolean mIsRender = true;//是否自动渲染 true：自动渲染，false：手动渲染
    private String adData;
    /**
     * Starts at -1, meaning no height is known yet; measureInternal only uses values of zero or
     * more.
     */
    private float adHeight = -1;//控件的高度


    public DCWXAd(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // Custom measurement lets the ad's own height drive layout; the before and after hooks are
        // left empty.
        setContentBoxMeasurement(new ContentBoxMeasurement() {
            @Override
            public void layoutBefore() {

            }

            @Override
            public void measureInternal(float width, float height, int widthMeasureMode, int heightMeasureMode) {
                // Reset on every pass so that an earlier exact height does not stick when the mode
                // is constrained or no height is known.
                mMeasureExactly = false;
                if (heightMeasureMode == MeasureSpec.UNSPECIFIED) {
                    // Example: after fireHeight(300f), an UNSPECIFIED pass sets the measured
                    // height to 300 and marks it exact; while adHeight is still -1 the engine
                    // keeps its own measurement.
                    if (adHeight >= 0) {
                        mMeasureHeight = adHeight;
                        mMeasureExactly = true;
                    }

                }
            }

            @Override
            public void layoutAfter(float width, float height) {

            }
        });
    }

    @Override
    protected AdView initComponentHostView(Context context) {
        AdView adView = new AdView(context);
        return adView;
    }

    @Override
    protected void onHostViewInitialized(AdView host) {
        // Replays data that adData stored while the host view was still null.
        if (!TextUtils.isEmpty(adData)) {
            adData(adData);
        }
    }

    /**
     * 绑定ad模块，
     *
     * @param data
     */
    @WXComponentProp(name = "data")
    public void adData(String data) {
        // Without a host view the data is only stored. onHostViewInitialized binds it later, so
        // only the last value set before creation is used.
        if (getHostView() == null) {
            adData = data;
            return;
        }
        Logger.d("DCWXAd", "bindId " + data);
        // An empty string or an empty JSON object leaves the current view untouched.
        if (!TextUtils.isEmpty(data) && !"{}".equals(data)) {
            AdView adView = getHostView();
            IAdEntry adEntry = getCacheNativeAd(data);
            // A null entry, from bad JSON, an unknown provider or a failed lookup, binds nothing.
            if (adEntry != null) {
                // The float layout width is truncated to whole pixels, and the component itself is
                // passed to the view as well.
                adView.renderingBind(adEntry, (int) getLayoutWidth(), DCWXAd.this);
            }
        }
    }

    /**
     * 控制广告是否自动渲染
     *
     * @param rendering
     */
    @WXComponentProp(name = "rendering")
    public void rendering(boolean rendering) {
        Logger.d("DCWXAd", "rendering " + rendering);
        mIsRender = rendering;
    }


    /**
     * Parses data and, by provider, calls the matching module method by class name through
     * PlatformUtil.invokeMethod with a null target and the id boxed as Integer. For example,
     * {"__id":3,"provider":"gdt"} calls ADGdtModule.getNativeUnifiedADDataById(3). A missing or
     * non-integer "__id" or a missing "provider" throws JSONException, which is printed and yields
     * null; an unlisted provider also yields null.
     */
    private IAdEntry getCacheNativeAd(String data) {
        IAdEntry adEntry = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            int id = jsonObject.getInt("__id");
            String provider = jsonObject.getString("provider");
            switch (provider) {
                case "360":
                    adEntry = (IAdEntry) PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360Module", "getTorchSemiNativeAdById", null,
                            new Class[]{Integer.class},
                            new Object[]{id});
                    break;
                case "csj":
                    adEntry = (IAdEntry) PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjModule", "getTTFeedAdById", null,
                            new Class[]{Integer.class},
                            new Object[]{id});
                    break;
                case "gdt":
                    adEntry = (IAdEntry) PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtModule", "getNativeUnifiedADDataById", null,
                            new Class[]{Integer.class},
                            new Object[]{id});
                    break;
                case "hw":
                    adEntry = (IAdEntry) PlatformUtil.invokeMethod("io.dcloud.feature.ad.hw.AdHwModule", "getNativeUnifiedADDataById", null,
                            new Class[]{Integer.class},
                            new Object[]{id});
                    break;
                case "ks":
                    adEntry = (IAdEntry) PlatformUtil.invokeMethod("io.dcloud.feature.ad.ks.ADKsModule", "getNativeUnifiedADDataById", null,
                            new Class[]{Integer.class},
                            new Object[]{id});
                    break;
                case "bd":
                    adEntry = (IAdEntry) PlatformUtil.invokeMethod("io.dcloud.feature.ad.bd.ADBDModule", "getNativeUnifiedADDataById", null,
                            new Class[]{Integer.class},
                            new Object[]{id});
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adEntry;
    }

    private Map findAdpIdMap(String data) {
        Map adpIdMap = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            String provider = jsonObject.getString("provider");
            switch (provider) {
                case "360":
                    adpIdMap = (Map) PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360Module", "getAdpIdMap", null,
                            new Class[]{JSONObject.class},
                            new Object[]{jsonObject});
                    break;
                case "csj":
                    adpIdMap = (Map) PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjModule", "getAdpIdMap", null,
                            new Class[]{JSONObject.class},
                            new Object[]{jsonObject});
                    break;
                case "gdt":
                    adpIdMap = (Map) PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtModule", "getAdpIdMap", null,
                            new Class[]{JSONObject.class},
                            new Object[]{jsonObject});
                    break;
                case "ks":
                    adpIdMap = (Map) PlatformUtil.invokeMethod("io.dcloud.feature.ad.ks.ADKsModule", "getAdpIdMap", null,
                            new Class[]{JSONObject.class},
                            new Object[]{jsonObject});
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return adpIdMap;
    }

    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        // The listener is installed only if the host view exists when the event is added; each
        // dislike fires an event shaped as {detail:{value}}.
        if (type != null && type.equals("dislike")) {
            if (getHostView() != null) {
                getHostView().setOnDislikeListener(new AdView.OnDislikeListener() {
                    @Override
                    public void onDislike(String value) {
                        Map<String, Object> map = new HashMap<>();
                        Map<String, Object> detail = new HashMap<>();
                        detail.put("value", value);
                        map.put("detail", detail);
                        fireEvent("dislike", map);
                    }
                });
            }
        }
    }

    @Override
    protected void removeEventFromView(String event) {
        super.removeEventFromView(event);
        // Clears the listener so dislike callbacks stop once the event is removed.
        if (getHostView() != null && "dislike".equals(event)) {
            getHostView().setOnDislikeListener(null);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        AdView adView = getHostView();
        if (adView != null) {
            // Only the AdTypeGdt ad type gets an explicit destroy; other types get no extra
            // cleanup in this method.
            if (adView.mIAdType != null && adView.mIAdType instanceof AdTypeGdt) {
                ((AdTypeGdt) adView.mIAdType).destroy();
            }
        }

    }

    /**
     * Only stores the height; it is read on the next measurement pass.
     */
    public void fireHeight(float height) {
        adHeight = height;

    }
}
