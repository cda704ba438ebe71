/*
 * Loads and shows a single KS interstitial ad through the IRewardModule interface and reports to a
 * RewardResultListener. loadReward resets state, initialises the SDK and requests one ad. The load
 * callbacks set adStatus, load time and error JSON for getResult. The loaded ad gets this object
 * as its interaction listener at load time, and showReward shows it once with a sound setting
 * taken from the constructor options. isComplete is set when the video ends and is passed to close
 * when the ad closes.
 */
package io.dcloud.feature.ad.ks;

import android.app.Activity;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.StringUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.ks.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSInterstitialAd extends IRewardModule implements KsLoadManager.InterstitialAdListener, KsInterstitialAd.AdInteractionListener {
    private boolean isComplete = false;
    private IADBaseModule.RewardResultListener mListener;
    private JSONObject errorJson;
    protected long loadTime = 0;
    protected JSONObject urlCallback;
    private String mAdpid;
    private String mDcloudId;
    private Activity mActivity;
    private KsInterstitialAd ksInterstitialAd;
    /**
     * Holds the "video-muted" option, which is true when absent; showReward passes its negation as
     * the sound setting.
     */
    private boolean soundEnable = true;//default is mute

    public KSInterstitialAd(String posId, JSONObject json, Activity activity) {
        AD_TAG = "ks";
        this.mActivity = activity;
        if (json == null) {
            soundEnable = true;
        } else {
            // For example, {"video-muted": false} stores false, so the video plays with sound.
            soundEnable = json.optBoolean("video-muted", true);
        }
        this.urlCallback = json;
    }

    @Override
    public void loadReward(String adpid, String dcloudId, JSONObject json, IADBaseModule.RewardResultListener rewardResultListener) {
        // Rejected before any state is reset, so getResult keeps the previous outcome.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            rewardResultListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_not_support_ks), false);
            return;
        }
        // Reset so getResult reports ret -1 until onInterstitialAdLoad or onError runs.
        loadTime = 0;
        loadTotalTime = 0;
        errorJson = null;
        adStatus = -1;
        this.mDcloudId = dcloudId;
        this.mAdpid = adpid;
        this.mListener = rewardResultListener;
        isComplete = false;
        if (PdrUtil.isEmpty(adpid)) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_adpid_null), false);
            return;
        }
        long iid;
        try {
            // Any non-numeric adpid is reported the same way as an empty one.
            iid = Long.parseLong(adpid);
        } catch (Exception e) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_adpid_null), false);
            return;
        }
        try {
            KSADInitManager.getInstance().init(mActivity);
            // adNum(1) asks for a single ad; the load callback uses only the first entry in the
            // list.
            KsScene scene = new KsScene.Builder(iid).adNum(1).build();
            loadTime = System.currentTimeMillis();
            KsAdSDK.getLoadManager().loadInterstitialAd(scene, this);
        } catch (Exception e) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_request_failed), false);
        }
    }

    @Override
    public void showReward() {
        if (ksInterstitialAd != null) {
            // The held ad is cleared after showing, so each load serves one show and a second call
            // reports load-first.
            ksInterstitialAd.showInterstitialAd(mActivity, new KsVideoPlayConfig.Builder().videoSoundEnable(!soundEnable).build());
            ksInterstitialAd = null;
        } else if (mListener != null) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_load_first), true);
        }
    }

    @Override
    public void destroyReward() {
        ksInterstitialAd = null;
    }

    @Override
    public void onRequestResult(int status) {

    }

    @Override
    public void onError(int code, String msg) {
        // errorJson keeps the SDK's code and message so getResult can add them as errMsg.
        errorJson = new JSONObject();
        try {
            errorJson.put("code", code);
            errorJson.put("msg", msg);
        } catch (JSONException e) {
        }
        adStatus = 0;
        // loadTotalTime is the callback time minus loadTime, so 5000 and 5600 give 600 ms.
        loadTotalTime = System.currentTimeMillis() - loadTime;
        mListener.error(code, msg, false);
        log(code + msg);
    }

    @Override
    public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
        // An empty or null list is a failure with code -40003, reported with a localised message.
        if (list == null || list.size() <= 0) {
            errorJson = new JSONObject();
            try {
                errorJson.put("code", -40003);
                errorJson.put("msg", "ks no ad");
            } catch (JSONException e) {
            }
            adStatus = 0;
            loadTotalTime = System.currentTimeMillis() - loadTime;
            mListener.error(-40003, mActivity.getString(R.string.dcloud_ad_error_no_available), false);
        } else {
            KsInterstitialAd ksInterstitialAd = list.get(0);
            // The interaction listener is set here, before show, so click, show and close events
            // reach this object.
            ksInterstitialAd.setAdInteractionListener(this);
            this.ksInterstitialAd = ksInterstitialAd;
            adStatus = 1;
            loadTotalTime = System.currentTimeMillis() - loadTime;
            mListener.load();
        }
    }

    @Override
    public void onAdClicked() {
        commitData(41);
        log("onAdClicked");
        if (mListener != null) mListener.click();
    }

    @Override
    public void onAdShow() {

        commitData(40);
        // The show count is saved under mDcloudId with AD_TAG, while the splash handler uses its
        // adpid.
        AdSplashUtil.saveADShowCount(mDcloudId, AD_TAG);
    }

    @Override
    public void onAdClosed() {
        // isComplete is true only if onVideoPlayEnd ran before the close.
        mListener.close(isComplete);
    }

    @Override
    public void onPageDismiss() {

    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        String msg = mActivity.getString(R.string.dcloud_ad_error_not_playback_failed);
        // Playback errors pass true as the third argument; load errors pass false.
        mListener.error(-9999, StringUtil.format("%s（code:%d,extra:%d）", msg, code, extra), true);
        log(code + ":" + extra);
    }

    @Override
    public void onVideoPlayEnd() {
        isComplete = true;
    }

    @Override
    public void onVideoPlayStart() {
    }

    @Override
    public void onSkippedAd() {

    }

    private void log(String msg) {
        Logger.d("KsInterstitialAd", msg);
    }

    private void commitData(final int type) {
        // Built on the calling thread. The queued task reads appid and adid from stored bundle
        // data and reports tid "125".
        final HashMap<String, String> extData = new HashMap<>();
        if (this.urlCallback != null) {
            String ext = this.urlCallback.optString("_ext_");
            if (!PdrUtil.isEmpty(ext)) extData.put("ext", ext);
        }
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String mOriginalAppid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String dcloudId = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                TestUtil.PointTime.commitTid(mActivity, mOriginalAppid, "125", dcloudId, type, KSADInitManager.getInstance().getAppKey(), mAdpid, mDcloudId, extData);
            }
        });

    }

    @Override
    public JSONObject getResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("mediaId", KSADInitManager.getInstance().getAppKey());
            result.put("slotId", mAdpid);
            result.put("provider", "ks");
            result.put("ret", adStatus);
            // errMsg is added only when the last load failed.
            if (adStatus == 0) {
                if (errorJson != null) result.put("errMsg", errorJson);
            }
            result.put("tid", 125);
            result.put("time", loadTotalTime);
        } catch (JSONException e) {

        }
        return result;
    }
}
