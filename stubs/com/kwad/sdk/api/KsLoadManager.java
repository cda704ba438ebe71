// Stand-in for the KS ad SDK's load manager: every load answers on the main looper with the number
// of ads asked for (1 if none), made from the slot id and index, or fails while KsAdSDK.failCode != 0.
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class KsLoadManager {

    KsLoadManager() {
    }

    public void loadConfigFeedAd(KsScene scene, final FeedAdListener listener) {
        load(scene, listener, KsFeedAd::new, (ads, count) -> listener.onFeedAdLoad(ads));
    }

    public void loadNativeAd(KsScene scene, final NativeAdListener listener) {
        load(scene, listener, KsNativeAd::new, (ads, count) -> listener.onNativeAdLoad(ads));
    }

    public void loadDrawAd(KsScene scene, final DrawAdListener listener) {
        load(scene, listener, KsDrawAd::new, (ads, count) -> listener.onDrawAdLoad(ads));
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        load(scene, listener, KsRewardVideoAd::new, (ads, count) -> {
            listener.onRequestResult(count);
            listener.onRewardVideoResult(ads);
            listener.onRewardVideoAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, final FullScreenVideoAdListener listener) {
        load(scene, listener, KsFullScreenVideoAd::new, (ads, count) -> {
            listener.onRequestResult(count);
            listener.onFullScreenVideoResult(ads);
            listener.onFullScreenVideoAdLoad(ads);
        });
    }

    public void loadInterstitialAd(KsScene scene, final InterstitialAdListener listener) {
        load(scene, listener, KsInterstitialAd::new, (ads, count) -> {
            listener.onRequestResult(count);
            listener.onInterstitialAdLoad(ads);
        });
    }

    public void loadSplashScreenAd(KsScene scene, final SplashScreenAdListener listener) {
        final long posId = scene.getPosId();
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    listener.onError(failCode, failMessage);
                    return;
                }
                listener.onRequestResult(1);
                listener.onSplashScreenAdLoad(new KsSplashScreenAd(posId));
            }
        });
    }

    /**
     * Content pages are built at once; a page loaded while the failure switch is set reports
     * onVideoPlayError(item, failCode, failMessage) when it is first shown.
     */
    public KsContentPage loadContentPage(KsScene scene) {
        return new KsContentPage.Page(scene.getPosId(), KsAdSDK.failCode, KsAdSDK.failMessage);
    }

    private interface AdMaker<T> {
        T make(long posId, int index);
    }

    private interface Loaded<T> {
        void answer(List<T> ads, int count);
    }

    /** Answers on the main looper with the ads asked for (1 if none), or the failure switch's error. */
    private static <T> void load(KsScene scene, final ErrorListener listener, final AdMaker<T> maker, final Loaded<T> loaded) {
        final long posId = scene.getPosId();
        final int count = scene.getAdNum() > 0 ? scene.getAdNum() : 1;
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(() -> {
            if (failCode != 0) {
                listener.onError(failCode, failMessage);
                return;
            }
            // The ads are built here from the slot id and index with no network request, while the
            // real KS SDK asks its ad server for them, so a load here fails only through
            // KsAdSDK.failCode.
            List<T> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(maker.make(posId, i));
            }
            loaded.answer(ads, count);
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** What every load listener is told when the load fails. */
    public interface ErrorListener {
        void onError(int code, String msg);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface NativeAdListener extends ErrorListener {
        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface DrawAdListener extends ErrorListener {
        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRequestResult(int adNumber);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onRequestResult(int adNumber);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface InterstitialAdListener extends ErrorListener {
        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface SplashScreenAdListener extends ErrorListener {
        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }
}
