/*
 * Adapts the KS SDK's splash ad to the ADBaseHandler splash flow. pullAds checks the numeric slot
 * id, initialises the SDK through KSADInitManager and requests a splash ad with this object as
 * listener. A loaded ad is kept in splashScreenAd and reported with execSuccess, and
 * onCreateSplash later wraps the ad's view in an ADKsSplashView for display. Show-end, skip and
 * show-error callbacks finish that view, while the show-start and click callbacks queue report
 * tasks. onCreateSplash returns null unless a load has succeeded, so pullAds must complete first.
 */
package io.dcloud.feature.ad.ks;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.gg.dcloud.ADHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AdKsHandler extends ADBaseHandler implements KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener {
    /**
     * Created on the first onCreateSplash call and reused after that; the finish callbacks do
     * nothing while it is null.
     */
    private ADKsSplashView mSplashView;
    /**
     * Slot id set by setAdData; pullAds needs it to parse as a non-zero long, so "0" and "abc"
     * both fail with -9999.
     */
    private String AD_SPLASH_ID = "";
    private String mOriginalAppid;
    private KsSplashScreenAd splashScreenAd;
    private String adpid = "";
    /**
     * Set just before the SDK request and handed to the splash view in onCreateSplash.
     */
    private long pullTime = 0;

    public AdKsHandler() {
        super();
        AD_TAD = "ks";
    }

    @Override
    public void setAdData(String adpid, String slotId) {
        AD_SPLASH_ID = slotId;
        this.adpid = adpid;
    }

    @Override
    public void onCreate(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean onSplashClose(View view) {
        if (mSplashView != null) {
            mSplashView.onWillCloseSplash();
        }
        // Always returns false, after telling the splash view it is about to close.
        return false;
    }

    @Override
    public void pullAds(Context context) {
        super.pullAds(context);
        // x86 devices are rejected before the SDK is touched; KSADInitManager.init skips them too.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            execFail(-9999, "");
            return;
        }
        long posID = 0;
        if (PdrUtil.isEmpty(AD_SPLASH_ID)) {
            execFail(-9999, "");
            return;
        }
        try {
            posID = Long.parseLong(AD_SPLASH_ID);
        } catch (Exception e) {
            // an unparsable id stays 0 and is rejected below
        }
        if (posID == 0) {
            execFail(-9999, "");
            return;
        }
        try {
            // startLoadAds here is paired with endLoadAds in onError and onSplashScreenAdLoad; any
            // exception from init, the scene or the request becomes a -9999 failure.
            pullTime = System.currentTimeMillis();
            KSADInitManager.getInstance().init(context);
            KsScene scene = new KsScene.Builder(posID).build();
            startLoadAds();
            KsAdSDK.getLoadManager().loadSplashScreenAd(scene, this);
        } catch (Exception e) {
            execFail(-9999, "");
        }
    }


    @Override
    public View onCreateSplash(Context context, String appid, ICallBack callBack) {
        // An empty appid falls back to the value ADHandler holds under "appid".
        if (TextUtils.isEmpty(appid)) {
            appid = ADHandler.get("appid");
        }
        if (splashScreenAd == null) {
            return null;
        }
        mOriginalAppid = appid;
        if (mSplashView == null) {
            // Casts the context, so callers must pass an Activity. The ad view is attached only on
            // the first call; later calls just refresh the pull time, callback and appid.
            mSplashView = new ADKsSplashView((Activity) context);

            View view = splashScreenAd.getView(context, this);
            mSplashView.getImgContainer().addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mSplashView.setPullTime(pullTime);
        mSplashView.setCallBack(callBack);
        mSplashView.setAppid(mOriginalAppid);
        String splashType = AdSplashUtil.getSplashAdpId("_fs_", "UNIAD_FULL_SPLASH");
        if ("1".equals(splashType)) {//full-screen splash hides the bottom icon
            mSplashView.bottomIcon.setVisibility(View.GONE);
        }
        return mSplashView;
    }

    @Override
    public void pullAds(Context context, String appid, OnAdsRequestListener onAdsRequestListener) {
        onCreate(context);
        pullAds(context);
        // pullAds may already have finished synchronously. Status 1 reports success at once, 0
        // registers the listener through addRequestListener, and any other value reports failure.
        int requestStatus = getAdRequestStatus();
        switch (requestStatus) {
            case 1:
                onAdsRequestListener.success(this);
                break;
            case 0:
                addRequestListener(onAdsRequestListener);
                break;
            default:
                onAdsRequestListener.fail(this);
                break;
        }
    }

    @Override
    public void onRequestResult(int status) {

    }

    @Override
    public void onError(int errorCode, String msg) {
        endLoadAds();
        Logger.d("AdKsHandler", errorCode + msg);
        execFail(errorCode, msg);
    }

    @Override
    public void onSplashScreenAdLoad(KsSplashScreenAd ksSplashScreenAd) {
        endLoadAds();
        // A null ad counts as a load failure with code -40003.
        if (ksSplashScreenAd == null) {
            execFail(-40003, "ks no ads");
            return;
        }
        splashScreenAd = ksSplashScreenAd;
        execSuccess();
    }

    @Override
    public void onAdClicked() {
        // 41 marks a click and 40 marks a show in the reports that commitData queues.
        commitData(41);
    }

    @Override
    public void onAdShowError(int i, String s) {
        if (mSplashView != null) {
            mSplashView.onFinishShow();
        }
    }

    @Override
    public void onAdShowEnd() {
        if (mSplashView != null) {
            mSplashView.onFinishShow();
        }
    }

    @Override
    public void onAdShowStart() {
        commitData(40);
        // The show count is stored under adpid with the tag "ks".
        AdSplashUtil.saveADShowCount(adpid, "ks");
    }

    @Override
    public void onSkippedAd() {
        if (mSplashView != null) {
            mSplashView.onFinishShow();
        }
    }

    @Override
    public void onDownloadTipsDialogShow() {

    }

    @Override
    public void onDownloadTipsDialogDismiss() {

    }

    @Override
    public void onDownloadTipsDialogCancel() {

    }

    @Override
    public void onBack() {

    }

    private void commitData(final int type) {
        // Runs off the calling thread. mOriginalAppid is read from stored bundle data only when
        // onCreateSplash has not set it, and the report uses tid "75".
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                if (PdrUtil.isEmpty(mOriginalAppid)) {
                    mOriginalAppid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                }
                String dcloudId = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                TestUtil.PointTime.commitTid(mContext, mOriginalAppid, "75", dcloudId, type, KSADInitManager.getInstance().getAppKey(), AD_SPLASH_ID, adpid, null);
            }
        });
    }

    @Override
    public JSONObject getResult() {
        JSONObject result = super.getResult();
        try {
            // Adds the app key, slot id and tid to the base result; a JSONException keeps whatever
            // keys were already put.
            result.put("mediaId", KSADInitManager.getInstance().getAppKey());
            result.put("slotId", AD_SPLASH_ID);
            result.put("tid", "75");
        } catch (JSONException e) {
        }
        return result;
    }

}
