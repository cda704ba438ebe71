/*
 * A LinearLayout that hosts one ad at a time and picks the renderer for it by provider.
 * renderingBind maps the entry's provider and ad class to one of the AdType renderers. It reuses
 * the current renderer when it already has that type and keeps whatever the renderer returns in
 * mIAdType. Renderers reach back into this view to clear and fill it, and to call the dislike
 * listener set through setOnDislikeListener.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsNativeAd;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.ad.IAdEntry;

public class AdView extends LinearLayout {
    private Context mContext;
    public IAdType mIAdType;//具体的 广告 渲染类  如百度广告 AdTypeBd
    /**
     * Optional. The renderers check it for null and pass an empty message when the user dislikes
     * an ad.
     */
    protected OnDislikeListener mOnDislikeListener;

    public AdView(Context context) {
        super(context);
        init(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 禁止 设置边距
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        // Any requested padding is dropped and 0 is applied on all sides, and final keeps
        // subclasses from changing that.
        super.setPadding(0, 0, 0, 0);
    }

    /**
     * Keeps the context that renderingBind hands to every renderer.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
    }

    /**
     * 根据广告提供方决定最终呈现何种广告，切换时销毁原有的广点通渲染类
     */
    public void renderingBind(IAdEntry adEntry, int width, WXComponent wxComponent) {
        // Each case acts only when the ad object has one of the classes that provider's renderer
        // accepts; otherwise mIAdType and the view are left as they are. A null provider makes the
        // string switch throw NullPointerException.
        Object adObject = adEntry.getAd();
        String provider = adEntry.getProvider();
        switch (provider) {
            case "gdt":
                if (adObject instanceof NativeUnifiedADData || adObject instanceof NativeExpressADView) {
                    // The gdt case reuses a current AdTypeGdt, while each other case calls destroy
                    // on a current AdTypeGdt before replacing it.
                    AdTypeGdt gdt = mIAdType instanceof AdTypeGdt ? (AdTypeGdt) mIAdType : new AdTypeGdt();
                    mIAdType = gdt.renderingBind(mContext, this, adObject, adEntry, width, wxComponent);
                }
                break;
            case "csj"://穿山甲
                if (adObject instanceof TTFeedAd || adObject instanceof TTNativeExpressAd) {
                    // Example: moving from a gdt ad to a csj ad destroys the AdTypeGdt, creates an
                    // AdTypeCsj and stores the renderer returned by its renderingBind.
                    if (mIAdType instanceof AdTypeGdt) {
                        ((AdTypeGdt) mIAdType).destroy();
                    }
                    AdTypeCsj csj = mIAdType instanceof AdTypeCsj ? (AdTypeCsj) mIAdType : new AdTypeCsj();
                    mIAdType = csj.renderingBind(mContext, this, adObject, adEntry, width, wxComponent);
                }
                break;
            case "360"://360
                if (adObject instanceof TorchSemiNativeAd || adObject instanceof TorchExpressAd) {
                    if (mIAdType instanceof AdTypeGdt) {
                        ((AdTypeGdt) mIAdType).destroy();
                    }
                    AdType360 type360 = mIAdType instanceof AdType360 ? (AdType360) mIAdType : new AdType360();
                    mIAdType = type360.renderingBind(mContext, this, adObject, adEntry, width, wxComponent);
                }
                break;
            case "ks"://快手信息流
                // Both KsFeedAd and KsNativeAd pass here, though AdTypeKs only renders a feed ad
                // that is not a native ad.
                if (adObject instanceof KsFeedAd ||
                        adObject instanceof KsNativeAd) {
                    if (mIAdType instanceof AdTypeGdt) {
                        ((AdTypeGdt) mIAdType).destroy();
                    }
                    AdTypeKs ks = mIAdType instanceof AdTypeKs ? (AdTypeKs) mIAdType : new AdTypeKs();
                    mIAdType = ks.renderingBind(mContext, this, adObject, adEntry, width, wxComponent);
                }
                break;
            case "hw"://华为
                if (adObject instanceof com.huawei.hms.ads.nativead.NativeAd) {
                    if (mIAdType instanceof AdTypeGdt) {
                        ((AdTypeGdt) mIAdType).destroy();
                    }
                    AdTypeHw hw = mIAdType instanceof AdTypeHw ? (AdTypeHw) mIAdType : new AdTypeHw();
                    mIAdType = hw.renderingBind(mContext, this, adObject, adEntry, width, wxComponent);
                }
                break;
            case "bd"://百度
                if (adObject instanceof ExpressResponse) {
                    if (mIAdType instanceof AdTypeGdt) {
                        ((AdTypeGdt) mIAdType).destroy();
                    }
                    AdTypeBd bd = mIAdType instanceof AdTypeBd ? (AdTypeBd) mIAdType : new AdTypeBd();
                    mIAdType = bd.renderingBind(mContext, this, adObject, adEntry, width, wxComponent);
                }
                break;
            // An unknown provider renders nothing and keeps the current renderer.
            default:

                break;
        }
    }

    public void setOnDislikeListener(OnDislikeListener listener) {
        mOnDislikeListener = listener;
    }

    /**
     * Called with the dislike message, which the renderers shown always pass as an empty string.
     */
    interface OnDislikeListener {
        void onDislike(String msg);
    }

}
