// Stand-in for the GDT ad SDK's unified interstitial ad (regular and full-screen): a load answers
// onADReceive, onVideoCached, onRenderSuccess on the main looper (or onNoAD while AdError.failCode != 0);
// show plays it to the end: opened, exposure, video start/complete, closed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String slotId;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String slotId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.slotId = slotId == null ? "" : slotId;
        this.listener = listener;
    }

    /**
     * The option is ignored in this stub, while the GDT SDK applies it to the ad's video.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void loadAD() {
        load();
    }

    public void loadFullScreenAD() {
        load();
    }

    /**
     * The activity is ignored here, while the GDT SDK shows the ad over the activity passed in.
     */
    public void show(Activity activity) {
        play();
    }

    public void showFullScreenAD(Activity activity) {
        play();
    }

    /** Drops pending callbacks; the ad can no longer be shown. */
    public void destroy() {
        destroyed = true;
        loaded = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void load() {
        if (destroyed) {
            return;
        }
        loaded = false;
        shown = false;
        final int failCode = AdError.failCode;
        final String failMessage = AdError.failMessage;
        if (failCode != 0) {
            post(() -> listener.onNoAD(new AdError(failCode, failMessage)));
            return;
        }
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onADReceive();
            }
        });
        post(() -> listener.onVideoCached());
        post(() -> listener.onRenderSuccess());
    }

    private void play() {
        if (destroyed || !loaded) {
            post(() -> listener.onNoAD(new AdError(4014, "interstitial ad not loaded")));
            return;
        }
        if (shown) {
            post(() -> listener.onNoAD(new AdError(4015, "interstitial ad already shown")));
            return;
        }
        shown = true;
        // 10 s, 15 s or 20 s, by slot id.
        final long duration = 10000 + Math.abs(slotId.hashCode() % 3) * 5000L;
        post(() -> listener.onADOpened());
        post(() -> listener.onADExposure());
        postMedia(() -> mediaListener.onVideoInit());
        postMedia(() -> mediaListener.onVideoLoading());
        postMedia(() -> mediaListener.onVideoReady(duration));
        postMedia(() -> mediaListener.onVideoStart());
        postMedia(() -> mediaListener.onVideoComplete());
        post(() -> listener.onADClosed());
    }

    private void post(Runnable callback) {
        if (listener != null) {
            handler.post(callback);
        }
    }

    /** The media listener is read when the callback runs, as it is set on onADReceive. */
    private void postMedia(Runnable callback) {
        handler.post(() -> {
            if (mediaListener != null) {
                callback.run();
            }
        });
    }
}
