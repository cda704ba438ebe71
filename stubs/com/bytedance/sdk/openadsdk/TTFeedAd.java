// Stand-in for the CSJ (Pangle) ad SDK's feed ad: a native ad whose video mode (5) has a video view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTFeedAd extends TTNativeAd {
    private final Context context;
    private View adView;

    public TTFeedAd(Context context, String codeId, int index) {
        super(codeId, index);
        this.context = context;
    }

    /** The video view of a video ad (image mode 5), created once; null for other modes. */
    public View getAdView() {
        if (getImageMode() != 5) {
            return null;
        }
        if (adView == null) {
            TextView video = new TextView(context);
            video.setText("CSJ video " + index + " of " + codeId);
            video.setGravity(Gravity.CENTER);
            video.setBackgroundColor(Color.BLACK);
            video.setTextColor(Color.WHITE);
            adView = video;
        }
        return adView;
    }
}
