// Stand-in for the KS ad SDK's splash ad: its view reports onAdShowStart when attached, onAdShowEnd
// 5 s later, onSkippedAd when its skip control is tapped and onAdClicked when the ad is tapped.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class KsSplashScreenAd {
    private static final long SHOW_TIME = 5000;
    private final long posId;

    KsSplashScreenAd(long posId) {
        this.posId = posId;
    }

    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        return new SplashView(context, listener);
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    private class SplashView extends FrameLayout {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final SplashScreenAdInteractionListener listener;
        private boolean started;
        private boolean finished;

        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                if (listener != null) {
                    listener.onAdShowEnd();
                }
            }
        };

        SplashView(Context context, SplashScreenAdInteractionListener l) {
            super(context);
            listener = l;
            setBackgroundColor(Color.WHITE);
            TextView title = new TextView(context);
            title.setText("KS splash ad " + posId);
            addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView skip = new TextView(context);
            skip.setText("Skip");
            skip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finished) {
                        return;
                    }
                    finished = true;
                    handler.removeCallbacks(end);
                    if (listener != null) {
                        listener.onSkippedAd();
                    }
                }
            });
            addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!finished && listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }

        /** The first attach reports the show; every attach runs the 5 s until the end. */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (finished) {
                return;
            }
            if (!started) {
                started = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShowStart();
                        }
                    }
                });
            }
            handler.removeCallbacks(end);
            handler.postDelayed(end, SHOW_TIME);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            handler.removeCallbacks(end);
        }
    }
}
