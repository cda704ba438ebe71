/*
 * Routes ad flow feature calls to one AdFlowMgr per app id, held in a static map shared by every
 * instance. execute and doForFeature create an app's manager on first use, and dispose destroys it
 * and removes it. init has to run first, because every new manager is built from the feature
 * manager and feature name it stores. The static helpers let other code reach a manager's native
 * views and bitmaps by app id.
 */
package io.dcloud.feature.ad;

import android.text.TextUtils;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.INativeBitmap;
import io.dcloud.common.DHInterface.IWaiter;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.HashMap;
import java.util.Map;

public class AdFlowFeatureImpl implements IFeature, IWaiter {

    /**
     * App id from the most recent execute call.
     */
    private String mCurrentAppId;
    AbsMgr mFeatureMgr;
    String pFeatureName;

    /**
     * Static, so an app id maps to the same manager however many feature instances exist; the
     * static helpers below read it as well.
     */
    private static HashMap<String, AdFlowMgr> mAdFlowMgrMapMs = new HashMap<>();

    @Override
    public String execute(IWebview pWebview, String pFeatureAction, String[] pArgsArray) {
        mCurrentAppId = pWebview.obtainApp().obtainAppId();
        // Creates the manager on the first call for this app id; later calls reuse it and its
        // state.
        if (!mAdFlowMgrMapMs.containsKey(mCurrentAppId)) {
            AdFlowMgr adFlowMgr = new AdFlowMgr(mFeatureMgr, pFeatureName);
            mAdFlowMgrMapMs.put(mCurrentAppId, adFlowMgr);
        }
        return mAdFlowMgrMapMs.get(mCurrentAppId).execute(pWebview, pFeatureAction, pArgsArray);
    }

    @Override
    public void init(AbsMgr pFeatureMgr, String pFeatureName) {
        mFeatureMgr = pFeatureMgr;
        this.pFeatureName = pFeatureName;
        if (mAdFlowMgrMapMs == null) {
            mAdFlowMgrMapMs = new HashMap<>();
        }
    }

    /**
     * 销毁原生view
     *
     * @param appid
     */
    public static void destroyNativeView(String appid, NativeView nativeView) {
        // Does nothing when the app id has no manager.
        if (mAdFlowMgrMapMs.containsKey(appid)) {
            mAdFlowMgrMapMs.get(appid).destroyNativeView(nativeView);
        }
    }

    /**
     * 获取原生view
     *
     * @param appid
     * @param uuid
     * @return
     */
    public static INativeBitmap getNativeBitmap(String appid,String uuid) {
        if (mAdFlowMgrMapMs.containsKey(appid)) {
            // Null when no manager exists yet for this app id.
            return mAdFlowMgrMapMs.get(appid).getBitmapByUuid(uuid);
        }
        return null;
    }

    @Override
    public void dispose(String appid) {
        // A non-empty app id disposes only that app's manager. An empty string does nothing. Null
        // destroys every manager and clears the map.
        if (!TextUtils.isEmpty(appid)) {
            if (mAdFlowMgrMapMs.containsKey(appid)) {
                mAdFlowMgrMapMs.get(appid).destroy();
                mAdFlowMgrMapMs.remove(appid);
            }
        } else {
            if (appid == null) {
                for (Map.Entry<String, AdFlowMgr> entry : mAdFlowMgrMapMs.entrySet()) {
                    entry.getValue().destroy();
                    mAdFlowMgrMapMs.remove(entry.getValue());
                }
                mAdFlowMgrMapMs.clear();
            }
        }
    }


    @Override
    public Object doForFeature(String action, Object arg) {
        // The actions in this switch carry the app id themselves: as the first of two strings for
        // getNativeBitmap, or as element 0 of an Object array. Every other action passes an
        // IFrameView first, and the app id is read from its app.
        switch (action) {
            case "getNativeBitmap":
                String[] datas = (String[]) arg;
                // Example: arg {"appA", "u1"} looks up bitmap u1 in appA's manager.
                return getNativeBitmap(datas[0],datas[1]);
            case "showSplash":
            case "recreateSplash":
            case "showInters":
                Object[] argObject = (Object[]) arg;
                String appid = (String) argObject[0];
                // Splash and interstitial actions may arrive before any execute call for the app,
                // so a manager is created here if missing; these actions always return null.
                if (mAdFlowMgrMapMs.containsKey(appid)) {
                    mAdFlowMgrMapMs.get(appid).doForFeature(action, arg);
                } else {
                    AdFlowMgr adFlowMgr = new AdFlowMgr(mFeatureMgr, pFeatureName);
                    mAdFlowMgrMapMs.put(appid, adFlowMgr);
                    adFlowMgr.doForFeature(action, arg);
                }
                return null;

        }
        Object[] argObject = (Object[]) arg;
        IFrameView iFrameView = (IFrameView) argObject[0];
        String appid = iFrameView.obtainApp().obtainAppId();
        // Creates the manager for this frame's app on first use, as execute does.
        if (!mAdFlowMgrMapMs.containsKey(appid)) {
            AdFlowMgr adFlowMgr = new AdFlowMgr(mFeatureMgr, pFeatureName);
            mAdFlowMgrMapMs.put(appid, adFlowMgr);
        }
        if (mAdFlowMgrMapMs.containsKey(appid)) {
            return mAdFlowMgrMapMs.get(appid).doForFeature(action, arg);
        } else {
            return mAdFlowMgrMapMs.get(mCurrentAppId).doForFeature(action, arg);
        }
    }

    public static HashMap<String, AdFlowMgr> getmAdFlowMgrMapMs() {
        return mAdFlowMgrMapMs;
    }
}
