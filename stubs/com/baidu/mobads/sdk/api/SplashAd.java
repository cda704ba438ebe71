// Stand-in for the Baidu ad SDK's splash ad: load() answers on the main looper, show(container) adds
// the ad view, presents it, and dismisses it after 5 s; a tap on the ad view is a click.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAd {
    /** Test switch: when not 0, every load fails with failMessage (or the code as text). */
    public static int failCode;
    public static String failMessage;

    static final long SHOW_MILLIS = 5000;

    private final Context context;
    private final String adPlaceId;
    private final RequestParameters parameters;
    private final SplashInteractionListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View adView;
    private boolean dismissed;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters,
                    SplashInteractionListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which fetches a splash ad over the network, load here only posts the outcome
     * set by failCode.
     */
    public void load() {
        final int code = failCode;
        final String message = failMessage;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (code != 0) {
                    listener.onAdFailed(message != null ? message : String.valueOf(code));
                    return;
                }
                listener.onADLoaded();
                listener.onAdCacheSuccess();
            }
        });
    }

    public void show(ViewGroup container) {
        if (container == null || adView != null) {
            return;
        }
        TextView view = new TextView(container.getContext());
        view.setText("Baidu splash " + adPlaceId);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dismissed && listener != null) {
                    listener.onAdClick();
                }
            }
        });
        adView = view;
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdPresent();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissed = true;
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }
        }, SHOW_MILLIS);
    }
}
