/*
 * Loads and shows a rewarded video through KsAdSDK and relays its callbacks to a
 * RewardResultListener. loadReward resets per-load state, checks that the adpid is numeric and
 * requests an ad. onRewardVideoAdLoad or onError then sets adStatus and loadTotalTime, which
 * getResult reports. showReward needs a loaded ad and works once per load. Of play end and reward
 * verification, whichever arrives first calls verify and suppresses the other, and onPageDismiss
 * reports whether either happened.
 */
package io.dcloud.feature.ad.ks;

import android.app.Activity;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listeners, so the same object receives load results and playback events.
 */
public class ADKSRewardModule extends IRewardModule implements KsLoadManager.RewardVideoAdListener, KsRewardVideoAd.RewardAdInteractionListener {

    private Activity mActivity;
    /**
     * Constructor options. userId and extra are sent with the request, and _ext_ is added to
     * logged data.
     */
    private JSONObject urlCallback;
    private IADBaseModule.RewardResultListener mListener;
    private KsRewardVideoAd rewardVideoAd;
    private String mAdpid;
    private String mDcloudId;
    /**
     * Reward, play-end and shown flags are reset by every loadReward call.
     */
    private boolean isReward = false;
    private boolean isPlayEnd = false;
    private boolean isShowed = false;
    private JSONObject errorJson;
    /**
     * Set when the request is sent. The load callbacks subtract it to get loadTotalTime.
     */
    protected long loadTime = 0l;

    public ADKSRewardModule(String adpid, JSONObject options, Activity activity) {
        AD_TAG = "ks";
        urlCallback = options;
        mActivity = activity;
    }

    @Override
    public void loadReward(String adpid, String appid, JSONObject data, IADBaseModule.RewardResultListener listen) {
        // On x86 it returns before the reset below, so getResult still describes the previous
        // load.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            listen.error(-9999, mActivity.getString(R.string.dcloud_ad_error_not_support_ks), false);
            return;
        }
        // Reset comes before the adpid checks, so a rejected adpid leaves adStatus at -1.
        loadTime = 0l;
        loadTotalTime = 0l;
        errorJson = null;
        adStatus = -1;
        mDcloudId = appid;
        mAdpid = adpid;
        mListener = listen;
        isReward = false;
        isPlayEnd = false;
        isShowed = false;
        if (PdrUtil.isEmpty(adpid)) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_adpid_null), false);
            return;
        }
        long longadpid = 0l;
        try {
            // The slot id must parse as a long. For example, "123" passes, while "abc" is reported
            // like an empty adpid.
            longadpid = Long.parseLong(adpid);
        } catch (Exception e) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_adpid_null), false);
            return;
        }
        try {
            KSADInitManager.getInstance().init(mActivity);
            KsScene.Builder sceneBuilder = new KsScene.Builder(longadpid);
            if (urlCallback != null) {
                Map<String, String> params = new HashMap<>();
                params.put("thirdUserId", urlCallback.optString("userId"));
                params.put("extraData", urlCallback.optString("extra"));
                // Keys missing from the options become empty strings through optString.
                sceneBuilder.rewardCallbackExtraData(params);//开发者自定义回传数据
            }
            loadTime = System.currentTimeMillis();
            KsAdSDK.getLoadManager().loadRewardVideoAd(sceneBuilder.build(), this);
        } catch (Exception e) {
            // Only exceptions thrown while building or sending the request land here, and adStatus
            // stays -1.
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_request_failed), false);
        }
    }

    @Override
    public void showReward() {
        // Shown state lasts until the next loadReward call.
        if (isShowed) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_ad_been_shown), true);
            return;
        }
        if (rewardVideoAd != null) {
            // A loaded ad that the SDK reports as disabled is not shown, and isShowed stays false
            // so it can be tried again.
            if (rewardVideoAd.isAdEnable()) {
                rewardVideoAd.setRewardAdInteractionListener(this);
                rewardVideoAd.showRewardVideoAd(mActivity, null);
                isShowed = true;
            } else {
                mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_temporarily_unavailable), true);
            }
        } else if (mListener != null) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_load_first), true);
        }
    }

    @Override
    public void destroyReward() {
        // Afterwards showReward reports that an ad must be loaded first.
        rewardVideoAd = null;
    }

    public void onRequestResult(int i) {

    }

    @Override
    public void onError(int code, String msg) {
        Logger.d("ADKSReward", "" + code + msg);
        errorJson = new JSONObject();
        try {
            errorJson.put("code", code);
            errorJson.put("msg", msg);
        } catch (JSONException e) {
        }
        adStatus = 0;
        // For example, a request sent at t=1000 ms that fails at t=1450 ms gives 450.
        loadTotalTime = System.currentTimeMillis() - loadTime;
        mListener.error(code, msg, false);
    }

    @Override
    public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
        if (list != null && list.size() > 0) {
            // Only the first ad in the list is kept.
            rewardVideoAd = list.get(0);
            adStatus = 1;
            loadTotalTime = System.currentTimeMillis() - loadTime;
            mListener.load();
        } else {
            errorJson = new JSONObject();
            try {
                // An empty or null list is recorded as code -40003 for getResult, while the
                // listener gets a localized message.
                errorJson.put("code", -40003);
                errorJson.put("msg", "ks no ad");
            } catch (JSONException e) {
            }
            adStatus = 0;
            loadTotalTime = System.currentTimeMillis() - loadTime;
            mListener.error(-40003, mActivity.getString(R.string.dcloud_ad_error_no_available), false);
        }
    }

    @Override
    public void onRewardVideoResult(List<KsRewardVideoAd> list) {

    }

    @Override
    public void onAdClicked() {
        commitData(41);
        if (mListener != null) {
            mListener.click();
        }
    }

    @Override
    public void onPageDismiss() {
        // Passes true if the reward was verified or the video reached its end.
        mListener.close(isReward || isPlayEnd);
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        String errStr = mActivity.getString(R.string.dcloud_ad_error_not_playback_failed);
        // Appends the codes, for example "message（code:2,extra:0）".
        errStr = StringUtil.format("%s（code:%d,extra:%d）", errStr, code, extra);
        mListener.error(-9999, errStr, true);
    }

    @Override
    public void onVideoPlayEnd() {
        isPlayEnd = true;
        if (!isReward) {
            mListener.verify("{'provider':'ks'}");
        }
    }

    @Override
    public void onVideoPlayStart() {
        // Logs state 40 and counts a show under the DCloud id and the "ks" tag.
        commitData(40);
        AdSplashUtil.saveADShowCount(mDcloudId, AD_TAG);
    }

    @Override
    public void onVideoSkipToEnd(long l) {

    }

    @Override
    public void onRewardStepVerify(int i, int i1) {

    }

    @Override
    public void onRewardVerify() {
        isReward = true;
        // A video played to the end has already verified the reward.
        if (!isPlayEnd) {
            mListener.verify("{'provider':'ks'}");
        }
    }

    /**
     * The ext value is read on the calling thread before queuing. The task commits with tag "85"
     * and the given state code.
     */
    private void commitData(final int stateCode) {
        final Map<String, Object> extData = new HashMap<>();
        if (urlCallback != null) {
            String ext = urlCallback.optString("_ext_");
            if (!PdrUtil.isEmpty(ext)) {
                extData.put("ext", ext);
            }
        }
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String appid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String adid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");

                TestUtil.PointTime.commitTid(mActivity, appid, "85", adid, stateCode,
                        KSADInitManager.getInstance().getAppKey(), mAdpid, mDcloudId, extData);
            }
        });
    }

    @Override
    public JSONObject getResult() {
        // ret is -1 before any result, 1 after a load and 0 after an error. errMsg is added only
        // for 0, and time is the last load duration in ms.
        JSONObject json = new JSONObject();
        try {
            json.put("mediaId", KSADInitManager.getInstance().getAppKey());
            json.put("slotId", mAdpid);
            json.put("provider", "ks");
            json.put("ret", adStatus);
            if (adStatus == 0) {
                if (null != errorJson) {
                    json.put("errMsg", errorJson);
                }
            }
            json.put("tid", 85);
            json.put("time", loadTotalTime);
        } catch (JSONException e) {
        }
        return json;
    }
}
