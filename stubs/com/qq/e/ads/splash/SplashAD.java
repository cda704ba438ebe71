// Stand-in for the GDT ad SDK's splash ad: fetchAdOnly answers onADLoaded(expiry) on the main looper
// (or onNoAD while AdError.failCode != 0); showAd shows a view for 5 s with a countdown, then dismisses.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * fetchAdOnly reads AdError's fail switch and posts the answer; a showAd that comes first is
 * parked in pendingContainer and replayed once the load succeeds. A shown ad posts present and
 * exposure, schedules six ticks (5, 4, … 0 seconds left) and a dismiss at 5 s. Dismiss, by timer
 * or skip, clears every callback still posted, so later ticks never fire.
 */
public class SplashAD {
    private static final long SHOW_MS = 5000;
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final Activity activity;
    private final String slotId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean failed;
    private boolean showing;
    private boolean dismissed;
    private long expireTimestamp;
    private ViewGroup pendingContainer;
    private TextView skipView;

    /** fetchDelay: the longest wait for the ad in ms (0 for the SDK default); the stand-in answers at once. */
    public SplashAD(Activity activity, String slotId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.slotId = slotId == null ? "" : slotId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAdOnly() {
        loaded = false;
        failed = false;
        final int failCode = AdError.failCode;
        final String failMessage = AdError.failMessage;
        handler.post(() -> {
            if (failCode != 0) {
                failed = true;
                if (listener != null) {
                    listener.onNoAD(new AdError(failCode, failMessage));
                }
                return;
            }
            loaded = true;
            expireTimestamp = System.currentTimeMillis() + VALID_MS;
            if (listener != null) {
                listener.onADLoaded(expireTimestamp);
            }
            // showAd was asked for before the ad arrived.
            if (pendingContainer != null) {
                ViewGroup container = pendingContainer;
                pendingContainer = null;
                showAd(container);
            }
        });
    }

    /** Shows the fetched ad in the container; before the fetch answers, it shows once it does. */
    public void showAd(ViewGroup container) {
        if (container == null || failed || showing) {
            return;
        }
        if (!loaded) {
            pendingContainer = container;
            return;
        }
        if (System.currentTimeMillis() >= expireTimestamp) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onNoAD(new AdError(4011, "splash ad expired"));
                }
            });
            return;
        }
        showing = true;
        container.addView(buildView(container), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> {
            if (listener != null) {
                listener.onADPresent();
                listener.onADExposure();
            }
        });
        // Countdown: a tick every second from 5000 down to 0, then dismissed at 5 s.
        for (long t = 0; t <= SHOW_MS; t += 1000) {
            final long left = SHOW_MS - t;
            handler.postDelayed(() -> tick(left), t);
        }
        handler.postDelayed(this::dismiss, SHOW_MS);
    }

    private void tick(long left) {
        if (dismissed) {
            return;
        }
        if (skipView != null) {
            skipView.setText("跳过 " + (left / 1000));
        }
        if (listener != null) {
            listener.onADTick(left);
        }
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onADDismissed();
        }
    }

    /**
     * This stub draws a plain coloured panel with the slot id, unlike the GDT SDK, which renders
     * the fetched ad's creative.
     */
    private FrameLayout buildView(ViewGroup container) {
        FrameLayout view = new FrameLayout(container.getContext());
        float hue = Math.abs(slotId.hashCode() % 360);
        view.setBackgroundColor(Color.HSVToColor(new float[]{hue, 0.4f, 0.9f}));
        TextView title = new TextView(container.getContext());
        title.setText("GDT splash " + slotId);
        title.setTextSize(22);
        title.setTextColor(Color.BLACK);
        view.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setOnClickListener(v -> {
            if (!dismissed && listener != null) {
                listener.onADClicked();
            }
        });
        skipView = new TextView(container.getContext());
        skipView.setText("跳过 " + (SHOW_MS / 1000));
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x99000000);
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(v -> dismiss());
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(24, 24, 24, 24);
        view.addView(skipView, skipParams);
        return view;
    }
}
