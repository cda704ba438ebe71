// Stand-in for the KS ad SDK's rewarded video ad: enabled after load; showing it plays to the end
// (start, reward verified, end, page dismissed) on the main looper; a tap on its page is a click.
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.View;

public class KsRewardVideoAd {
    private final long posId;
    private final int index;
    private boolean shown;
    private RewardAdInteractionListener listener;

    KsRewardVideoAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    /** True from load until the ad has been shown. */
    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        String text = "KS reward video " + posId + " #" + (index + 1)
                + (config != null && !config.videoSoundEnable ? " (muted)" : "");
        new KsPlayPage(activity, text, v -> l.onAdClicked()).play(l::onVideoPlayStart, l::onRewardVerify, l::onVideoPlayEnd, l::onPageDismiss);
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onVideoSkipToEnd(long playDuration);

        void onRewardStepVerify(int taskType, int currentTaskStatus);

        void onRewardVerify();
    }
}
