// Stand-in for the GDT ad SDK's container of a unified native ad's views: a plain frame that
// NativeUnifiedADData.bindAdToView watches for attach (exposure).
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
