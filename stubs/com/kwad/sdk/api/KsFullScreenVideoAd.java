// Stand-in for the KS ad SDK's full-screen video ad: enabled after load; showing it plays to the end
// (start, end, page dismissed) on the main looper; a tap on its page is a click.
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.View;

public class KsFullScreenVideoAd {
    private final long posId;
    private final int index;
    private boolean shown;
    private FullScreenVideoAdInteractionListener listener;

    KsFullScreenVideoAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    /** True from load until the ad has been shown. */
    public boolean isAdEnable() {
        return !shown;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        final FullScreenVideoAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        String text = "KS full-screen video " + posId + " #" + (index + 1)
                + (config != null && !config.videoSoundEnable ? " (muted)" : "");
        new KsPlayPage(activity, text, v -> l.onAdClicked()).play(l::onVideoPlayStart, l::onVideoPlayEnd, l::onPageDismiss);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedVideo();
    }
}
