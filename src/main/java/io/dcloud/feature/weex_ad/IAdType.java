package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.ad.IAdEntry;

/**
 * Renderer of one provider's ad inside an AdView, with the height rules of that provider.
 */
public interface IAdType {

    IAdType renderingBind(Context context, AdView adView, Object adObject, IAdEntry adEntry, int width, WXComponent wxComponent);

    /**
     * The height methods return floats in pixels, as HeightUtil and Height360Util do.
     */
    float getTopHeight(Context context, Object adObject);

    float getContentHeight(Context context, Object adObject, int width);

    float getBottomHeight(Context context);

    /**
     * HeightUtil returns the top, content and bottom heights added up.
     */
    float getTotalHeight(Context context, Object adObject, int width);
}
