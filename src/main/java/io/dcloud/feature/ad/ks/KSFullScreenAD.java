/*
 * Loads and shows a KS full-screen video ad through the IRewardModule interface and forwards
 * outcomes to a RewardResultListener. loadReward resets state, initialises the SDK and requests an
 * ad. onFullScreenVideoAdLoad or onError then records adStatus, load time and any error JSON,
 * which getResult reports. showReward plays the held ad once and drops it, so each show needs a
 * fresh load. isComplete is set only when the video plays to its end, and it is passed to close
 * when the page is dismissed.
 */
package io.dcloud.feature.ad.ks;

import android.app.Activity;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.StringUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.ks.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KSFullScreenAD extends IRewardModule implements KsLoadManager.FullScreenVideoAdListener, KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    private String mAdpid;
    private String mDcloudId;
    private boolean isComplete = false;
    private IADBaseModule.RewardResultListener mListener;
    /**
     * Request start time. loadTotalTime is the callback time minus this value, so a start of 1000
     * and a callback at 1800 give 800 ms.
     */
    protected long loadTime = 0;
    private KsFullScreenVideoAd fullScreenVideoAd;
    private Activity mActivity;
    /**
     * Options from the constructor; only "_ext_" is read from it, as an extra for reports.
     */
    private JSONObject urlCallback;

    public KSFullScreenAD(String dcloudAdId, JSONObject json, Activity activity) {
        AD_TAG = "ks";
        this.mActivity = activity;
        this.urlCallback = json;
    }

    @Override
    public void loadReward(String adpid, String dcloudId, JSONObject json, IADBaseModule.RewardResultListener rewardResultListener) {
        // Rejected before any state is reset, so getResult still reflects the previous load.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            rewardResultListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_not_support_ks), false);
            return;
        }
        // Clears the previous outcome, so getResult reports ret -1 until a load callback arrives.
        loadTime = 0;
        loadTotalTime = 0;
        errorJson = null;
        adStatus = -1;
        this.mDcloudId = dcloudId;
        this.mAdpid = adpid;
        mListener = rewardResultListener;
        isComplete = false;
        if (PdrUtil.isEmpty(adpid)) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_adpid_null), false);
            return;
        }
        long iid;
        try {
            // A non-numeric adpid gets the same error as an empty one.
            iid = Long.parseLong(adpid);
        } catch (Exception e) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_adpid_null), false);
            return;
        }
        try {
            KSADInitManager.getInstance().init(mActivity);
            KsScene scene = new KsScene.Builder(iid).build();
            loadTime = System.currentTimeMillis();
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, this);
        } catch (Exception e) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_request_failed), false);
        }
    }

    @Override
    public void showReward() {
        if (fullScreenVideoAd != null) {
            if (fullScreenVideoAd.isAdEnable()) {
                // The interaction listener is attached at show time. The reference is cleared
                // after showing, so a second showReward reports load-first.
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(this);
                fullScreenVideoAd.showFullScreenVideoAd(mActivity, null);
                fullScreenVideoAd = null;
            } else {
                // Show-stage errors pass true as the third argument; load-stage errors pass false.
                mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_temporarily_unavailable), true);
            }
        } else if (mListener != null) {
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_load_first), true);
        }
    }

    @Override
    public void destroyReward() {
        fullScreenVideoAd = null;
    }

    private JSONObject errorJson;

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
        loadTotalTime = System.currentTimeMillis() - loadTime;
        mListener.error(code, msg, false);
    }

    @Override
    public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {
    }

    @Override
    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
        // An empty or null list is reported as -40003 with a localised message, while errorJson
        // keeps the plain text.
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
            // Only the first ad in the list is kept.
            fullScreenVideoAd = list.get(0);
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
    public void onPageDismiss() {
        // isComplete is still false here unless onVideoPlayEnd ran, for example after a skip.
        mListener.close(isComplete);
        log("onPageDismiss");
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        String msg = mActivity.getString(R.string.dcloud_ad_error_not_playback_failed);
        // The message carries both player codes, so code 1 and extra 2 append "（code:1,extra:2）".
        mListener.error(-9999, StringUtil.format("%s（code:%d,extra:%d）", msg, code, extra), true);
        log("onVideoPlayError");
    }

    @Override
    public void onVideoPlayEnd() {
        isComplete = true;
        log("onVideoPlayEnd");
    }

    @Override
    public void onVideoPlayStart() {
        commitData(40);
        log("onVideoPlayStart");
    }

    @Override
    public void onSkippedVideo() {
        log("onSkippedVideo");
    }

    private void log(String msg) {
        Logger.d("KSFullScreenAD", msg);
    }

    private void commitData(final int type) {
        // The extra map is built on the calling thread before the task is queued. The task reads
        // appid and adid from stored bundle data and reports tid "95".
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
                TestUtil.PointTime.commitTid(mActivity, mOriginalAppid, "95", dcloudId, type, KSADInitManager.getInstance().getAppKey(), mAdpid, mDcloudId, extData);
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
            // errMsg is added only when the last load failed; here tid is put as a number.
            if (adStatus == 0) {
                if (errorJson != null) result.put("errMsg", errorJson);
            }
            result.put("tid", 95);
            result.put("time", loadTotalTime);
        } catch (JSONException e) {

        }
        return result;
    }

    public void onRequestResult(int status) {
    }

}
