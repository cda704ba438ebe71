// Stand-in for the GDT ad SDK's video view: a plain frame; NativeUnifiedADData.bindMediaView
// plays the ad's video in it while it is attached to a window.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
        init();
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A video surface is dark until the first frame; a background from the layout wins.
        if (getBackground() == null) {
            setBackgroundColor(Color.BLACK);
        }
    }
}
