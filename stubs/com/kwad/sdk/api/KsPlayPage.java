// Stand-in helper of the KS ad SDK: the full-screen page a reward / full-screen / interstitial ad
// plays in; it covers the activity while the ad's callbacks are posted on the main looper.
package com.kwad.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class KsPlayPage {
    private final Activity activity;
    private final String text;
    private final View.OnClickListener onClick;
    private View view;

    KsPlayPage(Activity activity, String text, View.OnClickListener onClick) {
        this.activity = activity;
        this.text = text;
        this.onClick = onClick;
    }

    /**
     * Posts the steps in order on the main looper. The page is added over the activity before the
     * first step and removed before the last one (the close callback).
     */
    void play(final Runnable... steps) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < steps.length; i++) {
            final Runnable step = steps[i];
            final boolean first = i == 0;
            final boolean last = i == steps.length - 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (first) {
                        open();
                    }
                    if (last) {
                        close();
                    }
                    step.run();
                }
            });
        }
    }

    private void open() {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        FrameLayout page = new FrameLayout(activity);
        page.setBackgroundColor(Color.BLACK);
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        page.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        page.setOnClickListener(onClick);
        activity.addContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view = page;
    }

    private void close() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
