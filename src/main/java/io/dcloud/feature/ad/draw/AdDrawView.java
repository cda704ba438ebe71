/*
 * A RelativeLayout that shows one draw-style ad. setData picks an IDrawAd wrapper by the entry's
 * provider tag, casts the raw ad to that provider's SDK type and calls loadAd, so the wrapper
 * renders into this view and reports to the owning component.
 */
package io.dcloud.feature.ad.draw;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.ad.IAdEntry;

public class AdDrawView extends RelativeLayout {
    private IDrawAd drawAd;
    WXComponent component;

    public AdDrawView(Context context, WXComponent component) {
        super(context);
        this.component = component;
    }

    public void setData(IAdEntry entry) {
        Object ad = entry.getAd();
        // An entry without an ad object ends silently, with no wrapper created.
        if (ad == null) {
            return;
        }
        String tag = entry.getProvider();
        switch (tag) {
            case "ks":
                drawAd = new DrawKS((KsDrawAd) ad, this, entry, component);
                break;
            case "gdt":
                drawAd = new DrawGDT((NativeUnifiedADData) ad, this, entry, component);
                break;
            case "csj":
                drawAd = new DrawCSJ((TTNativeExpressAd) ad, this, entry, component);
                break;
            default:
                break;
        }
        if (drawAd != null) {
            drawAd.loadAd();
        }
    }
}
