// Stand-in for the hybrid-app host's interstitial splash ad: there is no ad server here; it
// prints what it does and counts as showing from show() until it closes (5 s later, or close()).
package io.dcloud.feature.gg.dcloud.mgr;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialSplashAd {

    /** How long a shown interstitial stays before it closes, in ms. */
    public static final long SHOW_MILLIS = 5000;

    private static volatile boolean sShowing = false;
    private int mTimeout;
    private String mAdid;
    private boolean mClosed = false;

    public InterstitialSplashAd(Activity activity) {
    }

    /** True from show() until the shown interstitial closes. */
    public static boolean isShowing() {
        return sShowing;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public void request(String adid) {
        mAdid = adid;
        System.out.println("inters request " + adid + " timeout=" + mTimeout);
    }

    public void show() {
        sShowing = true;
        System.out.println("inters shown " + mAdid);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                close();
            }
        }, SHOW_MILLIS);
    }

    public void close() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        sShowing = false;
        System.out.println("inters closed " + mAdid);
    }
}
