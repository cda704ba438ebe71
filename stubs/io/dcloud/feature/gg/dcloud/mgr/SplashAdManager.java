// Stand-in for the hybrid-app host's splash manager: pulls the splash handlers in order until one
// loads, shows that handler's splash view over the activity and removes it when it finishes.
// Prints one line per step: "splash <provider> loaded|failed|shown|closed".
package io.dcloud.feature.gg.dcloud.mgr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SplashAdManager {

    private static SplashAdManager sInstance;

    private Activity mActivity;
    private String mAppid;
    private List<ADBaseHandler> mHandlers = new ArrayList<>();
    private int mPullIndex;
    private boolean mPulling;
    private boolean mShowWhenLoaded;
    private ADBaseHandler mLoaded;

    private SplashAdManager() {
    }

    public static synchronized SplashAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new SplashAdManager();
        }
        return sInstance;
    }

    /**
     * type: the host's splash kind ("1" back-to-front); mode: the host's show mode. Each handler
     * gets the config's "_adpid_" and its provider's slot (config[handler.AD_TAD]); they are
     * pulled one after another until one loads.
     */
    public void pullSplash(String type, String appid, Activity activity, LinkedList<ADBaseHandler> handlers,
                           int mode, JSONObject splashConfig) {
        mAppid = appid;
        mActivity = activity;
        mHandlers = new ArrayList<>(handlers);
        mLoaded = null;
        mShowWhenLoaded = false;
        mPullIndex = 0;
        String adpid = splashConfig != null ? splashConfig.optString("_adpid_") : "";
        for (ADBaseHandler handler : mHandlers) {
            String slot = splashConfig != null ? splashConfig.optString(handler.AD_TAD) : "";
            handler.setAdData(adpid, slot);
        }
        mPulling = true;
        pullNext(adpid);
    }

    private void pullNext(final String adpid) {
        if (mPullIndex >= mHandlers.size()) {
            mPulling = false;
            mShowWhenLoaded = false;
            return;
        }
        final List<ADBaseHandler> pulling = mHandlers;
        ADBaseHandler handler = mHandlers.get(mPullIndex);
        handler.pullAds(mActivity, adpid, new ADBaseHandler.OnAdsRequestListener() {
            @Override
            public void success(ADBaseHandler h) {
                if (pulling != mHandlers) {
                    return;
                }
                System.out.println("splash " + h.AD_TAD + " loaded");
                mLoaded = h;
                mPulling = false;
                if (mShowWhenLoaded) {
                    mShowWhenLoaded = false;
                    showSplash();
                }
            }

            @Override
            public void fail(ADBaseHandler h) {
                if (pulling != mHandlers) {
                    return;
                }
                System.out.println("splash " + h.AD_TAD + " failed");
                mPullIndex++;
                pullNext(adpid);
            }
        });
    }

    /**
     * Shows the loaded handler's splash view over the activity; while a pull is still running the
     * view is shown once a handler loads. Does nothing when no handler loaded.
     */
    public void showSplash() {
        if (mLoaded == null) {
            if (mPulling) {
                mShowWhenLoaded = true;
            }
            return;
        }
        final ADBaseHandler handler = mLoaded;
        mLoaded = null;
        final Activity activity = mActivity;
        final View[] shown = new View[1];
        final boolean[] finished = new boolean[1];
        View view = handler.onCreateSplash(activity, mAppid, new ICallBack() {
            @Override
            public Object onCallBack(int code, Object data) {
                if (finished[0]) {
                    return null;
                }
                finished[0] = true;
                View v = shown[0];
                shown[0] = null;
                if (v != null && v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                System.out.println("splash " + handler.AD_TAD + " closed");
                return null;
            }
        });
        if (view == null) {
            System.out.println("splash " + handler.AD_TAD + " failed");
            return;
        }
        if (finished[0]) {
            // The splash finished while it was being created: nothing to show.
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        shown[0] = view;
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        System.out.println("splash " + handler.AD_TAD + " shown");
    }
}
