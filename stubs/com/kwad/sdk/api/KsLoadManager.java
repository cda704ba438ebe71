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
        final long posId = scene.getPosId();
        final int count = count(scene);
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    listener.onError(failCode, failMessage);
                    return;
                }
                List<KsFeedAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsFeedAd(posId, i));
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    public void loadNativeAd(KsScene scene, final NativeAdListener listener) {
        final long posId = scene.getPosId();
        final int count = count(scene);
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    listener.onError(failCode, failMessage);
                    return;
                }
                List<KsNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsNativeAd(posId, i));
                }
                listener.onNativeAdLoad(ads);
            }
        });
    }

    public void loadDrawAd(KsScene scene, final DrawAdListener listener) {
        final long posId = scene.getPosId();
        final int count = count(scene);
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    listener.onError(failCode, failMessage);
                    return;
                }
                List<KsDrawAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsDrawAd(posId, i));
                }
                listener.onDrawAdLoad(ads);
            }
        });
    }

    public void loadRewardVideoAd(KsScene scene, final RewardVideoAdListener listener) {
        final long posId = scene.getPosId();
        final int count = count(scene);
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    listener.onError(failCode, failMessage);
                    return;
                }
                List<KsRewardVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsRewardVideoAd(posId, i));
                }
                listener.onRequestResult(count);
                listener.onRewardVideoResult(ads);
                listener.onRewardVideoAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(KsScene scene, final FullScreenVideoAdListener listener) {
        final long posId = scene.getPosId();
        final int count = count(scene);
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    listener.onError(failCode, failMessage);
                    return;
                }
                List<KsFullScreenVideoAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsFullScreenVideoAd(posId, i));
                }
                listener.onRequestResult(count);
                listener.onFullScreenVideoResult(ads);
                listener.onFullScreenVideoAdLoad(ads);
            }
        });
    }

    public void loadInterstitialAd(KsScene scene, final InterstitialAdListener listener) {
        final long posId = scene.getPosId();
        final int count = count(scene);
        final int failCode = KsAdSDK.failCode;
        final String failMessage = KsAdSDK.failMessage;
        post(new Runnable() {
            @Override
            public void run() {
                if (failCode != 0) {
                    listener.onError(failCode, failMessage);
                    return;
                }
                List<KsInterstitialAd> ads = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    ads.add(new KsInterstitialAd(posId, i));
                }
                listener.onRequestResult(count);
                listener.onInterstitialAdLoad(ads);
            }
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

    private static int count(KsScene scene) {
        return scene.getAdNum() > 0 ? scene.getAdNum() : 1;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface DrawAdListener {
        void onError(int code, String msg);

        void onDrawAdLoad(List<KsDrawAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onRewardVideoResult(List<KsRewardVideoAd> ads);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onFullScreenVideoResult(List<KsFullScreenVideoAd> ads);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface InterstitialAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String msg);

        void onRequestResult(int adNumber);

        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }
}
