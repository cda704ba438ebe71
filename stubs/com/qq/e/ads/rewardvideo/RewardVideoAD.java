// Stand-in for the GDT ad SDK's reward video ad: loadAD answers onADLoad + onVideoCached on the main
// looper (or onError while AdError.failCode != 0); showAD plays it to the end; valid 30 min after load
// (on the elapsedRealtime clock, as the SDK's expire timestamp).
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/**
 * Each loadAD drops callbacks still pending, resets the loaded and shown flags and bumps
 * loadCount, so onVideoCached reaches the listener only for the newest load; showAD checks those
 * flags and the expiry before posting anything.
 */
public class RewardVideoAD {
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final Context context;
    private final String slotId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;
    private long loadedAt;
    private long expireTimestamp;
    private int loadCount;

    public RewardVideoAD(Context context, String slotId, RewardVideoADListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    /**
     * This stub ignores the options, whereas the GDT SDK applies them to its server-side reward
     * check.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void loadAD() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        shown = false;
        final int load = ++loadCount;
        final int failCode = AdError.failCode;
        final String failMessage = AdError.failMessage;
        handler.post(() -> {
            if (failCode != 0) {
                if (listener != null) {
                    listener.onError(new AdError(failCode, failMessage));
                }
                return;
            }
            loaded = true;
            loadedAt = System.currentTimeMillis();
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            if (listener != null) {
                listener.onADLoad();
            }
            handler.post(() -> {
                if (load == loadCount && listener != null) {
                    listener.onVideoCached();
                }
            });
        });
    }

    public boolean hasShown() {
        return shown;
    }

    /** Loaded and not yet expired. */
    public boolean isValid() {
        return loaded && SystemClock.elapsedRealtime() < expireTimestamp;
    }

    public void showAD() {
        final AdError error;
        if (!loaded) {
            error = new AdError(4014, "reward video ad not loaded");
        } else if (shown) {
            error = new AdError(4015, "reward video ad already shown");
        } else if (!isValid()) {
            error = new AdError(5012, "reward video ad expired");
        } else {
            error = null;
        }
        if (error != null) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onError(error);
                }
            });
            return;
        }
        shown = true;
        final Map<String, Object> reward = new HashMap<>();
        reward.put("transId", "gdt_" + slotId + "_" + loadedAt);
        post(() -> listener.onADShow());
        post(() -> listener.onADExpose());
        post(() -> listener.onVideoComplete());
        post(() -> listener.onReward(reward));
        post(() -> listener.onADClose());
    }

    private void post(Runnable callback) {
        if (listener != null) {
            handler.post(callback);
        }
    }
}
