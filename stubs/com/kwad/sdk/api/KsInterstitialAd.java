// Stand-in for the KS ad SDK's interstitial ad: showing it plays to the end (shown, video start,
// video end, closed, page dismissed) on the main looper; a tap on its page is a click.
package com.kwad.sdk.api;

import android.app.Activity;
import android.view.View;

public class KsInterstitialAd {
    private final long posId;
    private final int index;
    private AdInteractionListener listener;

    KsInterstitialAd(long posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        final AdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        String text = "KS interstitial " + posId + " #" + (index + 1)
                + (config != null && !config.videoSoundEnable ? " (muted)" : "");
        new KsPlayPage(activity, text, v -> l.onAdClicked()).play(l::onAdShow, l::onVideoPlayStart, l::onVideoPlayEnd, () -> {
            l.onAdClosed();
            l.onPageDismiss();
        });
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onSkippedAd();
    }
}
