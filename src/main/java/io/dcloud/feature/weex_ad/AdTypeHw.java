/*
 * Renders a Huawei native ad into an AdView inside a Weex component and keeps the component's
 * height in step with the ad. renderingBind builds the ad view through NativeViewFactory, then
 * either fixes its height at once or gives it a placeholder height and starts polling. The polling
 * runs in execute, reached through MessageHandler, which repeats until the child has a real height
 * and then pushes that height to Weex. onAdDisliked and onAdClicked turn user actions into a zero
 * height, a dislike callback or an adclicked event.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.NativeAd;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.MessageHandler;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.hw.NativeAdEntry;
import io.dcloud.feature.ad.hw.NativeViewFactory;

//华为模板广告
public class AdTypeHw implements IAdType, MessageHandler.IMessages, DislikeAdListener, NativeAdEntry.AdListener {
    private final String TAG = "AdTypeHw";
    public Object mAdObject;
    private IAdEntry adEntry;
    private int mAdWidth;
    private WXComponent mWXComponent;
    private AdView adView;

    /**
     * All four height queries return 0, because this renderer reports its height by calling
     * setStyleHeight instead.
     */
    @Override
    public float getContentHeight(Context context, Object o, int width) {
        return 0;
    }

    @Override
    public float getTopHeight(Context context, Object o) {
        return 0;
    }

    @Override
    public float getBottomHeight(Context context) {
        return 0;
    }

    @Override
    public float getTotalHeight(Context context, Object o, int width) {
        return 0;
    }


    /**
     * Binding the same ad object again does nothing and keeps the current view. A new ad clears
     * adView and registers this as the entry's click listener, and the cast assumes the entry is a
     * NativeAdEntry.
     */
    public IAdType renderingBind(Context context, AdView adView, Object adObject, IAdEntry entry,
                                 int width, WXComponent wxComponent) {
        if (mAdObject != adObject) {
            mAdObject = adObject;
            mAdWidth = width;
            this.mWXComponent = wxComponent;
            this.adEntry = entry;
            ((NativeAdEntry) entry).setOnClickListener(this);
            this.adView = adView;
            adView.removeAllViews();
            NativeAd nativeAd = (NativeAd) entry.getAd();
            View view = NativeViewFactory.createNativeView(nativeAd, adView, this);
            // If the factory builds no view, adView stays empty and no height is sent.
            if (view == null) {
                return this;
            }
            int creativeType = nativeAd.getCreativeType();
            // 创意类型 7 和 107 使用固定的 66dp 高度
            if (creativeType == 7 || creativeType == 107) {
                int dp66 = PdrUtil.pxFromDp(66, context.getResources().getDisplayMetrics());
                adView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp66));
                WXBridgeManager.getInstance().setStyleHeight(wxComponent.getInstanceId(), wxComponent.getRef(), dp66);
            } else {
                // The 1000px height is a placeholder. execute later sets the parent to
                // WRAP_CONTENT and reports the child's measured height.
                adView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000));
                MessageHandler.sendMessage(this, 50, view);
            }
        }
        return this;
    }

    /**
     * Counts retries of the current polling loop and goes back to 0 when a height is found or the
     * loop gives up.
     */
    int times = 0;

    @Override
    public void execute(Object obj) {
        if (obj instanceof View) {
            if (mWXComponent.isDestoryed()) {
                return;
            }
            // Polls until the first child is at least 20px tall. Example: a child that stays 0px
            // gets the first call plus 10 retries; on the 11th call times is 10, so it resets to 0
            // and no height is sent.
            if (((ViewGroup) obj).getChildAt(0).getHeight() < 20) {
                if (times < 10) {
                    times++;
                    MessageHandler.sendMessage(this, 50, obj);
                } else {
                    times = 0;
                }
            } else {
                times = 0;
                if (((View) obj).getParent() != null) {
                    try {
                        ViewGroup vp = (ViewGroup) ((View) obj).getParent();
                        // The parent here is adView, so its own layout height becomes
                        // WRAP_CONTENT. A failure is ignored and the height is still reported.
                        ViewGroup.LayoutParams params = vp.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        vp.setLayoutParams(params);
                    } catch (Exception e) {
                    }
                }
                float height = ((ViewGroup) obj).getChildAt(0).getHeight();
                if (mWXComponent instanceof DCWXAd) {
                    ((DCWXAd) mWXComponent).fireHeight(height);
                }
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), height);
            }
        }
    }

    @Override
    public void onAdDisliked() {
        // A dislike empties the view and reports height 0 both to DCWXAd and to the Weex style. It
        // then passes an empty message to the AdView dislike listener if one is set.
        adView.removeAllViews();
        if (mWXComponent instanceof DCWXAd) {
            ((DCWXAd) mWXComponent).fireHeight(0);
        }
        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), 0);
        if (adView.mOnDislikeListener != null) {
            adView.mOnDislikeListener.onDislike("");
        }
    }

    @Override
    public void onAdClicked() {
        if (mWXComponent != null) {
            mWXComponent.fireEvent("adclicked");
        }
    }

}
