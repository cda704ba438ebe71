/*
 * Loads and shows a full-screen video interstitial through UnifiedInterstitialAD and reports its
 * lifecycle to a RewardResultListener. loadReward resets the per-load state, starts the load and
 * registers this object as the ad listener. onADReceive then adds it as the media listener so that
 * video events arrive. onVideoCached or onNoAD settles adStatus and the load duration, which
 * getResult later reports, and showReward uses up the loaded instance. Clicks and exposures are
 * committed on a worker thread by commitData, and the close callback passes whether the video
 * played to its end.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.StringUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.ad_gdt.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTFullScreenAD extends IRewardModule implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private Activity mActivity;
    private  String mAdpid;
    private  String mDcloudAdid;
    private  IADBaseModule.RewardResultListener   mListener;
    private UnifiedInterstitialAD fullAd;
    /**
     * Set only by onVideoComplete and reset on each load; it is handed to close so the caller can
     * tell whether the video was watched to the end.
     */
    private boolean isComplete =false;
    /**
     * Start of the current load in milliseconds. It stays zero when loadReward rejects an empty
     * adpid, because the stamp is taken after that check.
     */
    protected long loadTime = 0;
    /**
     * Constructor-supplied JSON whose "_ext_" string, when not empty, is attached to every
     * committed click and exposure.
     */
    private JSONObject urlCallback;
    /**
     * Code and message of the last failed load. Only onNoAD fills it, and each new load clears it.
     */
    private JSONObject errorJson;

    public GDTFullScreenAD(String module, JSONObject urlCallback, Activity activity){
        super();
        this.AD_TAG="gdt";
        this.mActivity = activity;
        this.urlCallback = urlCallback;
    }



    @Override
    public void loadReward(String adpid,String dcloudAdpid,JSONObject options,final IADBaseModule.RewardResultListener listener) {
        // Every per-load field is reset before validation, so getResult after a rejected or failed
        // load never reports values left over from an earlier load; adStatus -1 means no outcome
        // yet.
        loadTime = 0;
        loadTotalTime =0;
        errorJson = null;
        this.adStatus =  -1;
        this.mDcloudAdid = dcloudAdpid;
        this.mAdpid = adpid;
        this.mListener  = listener;
        isComplete  = false;

        // An empty or null adpid fails at once with the retry flag false and skips SDK setup, so
        // no ad callbacks follow.
        if(TextUtils.isEmpty(adpid)){
            mListener.error(-9999,mActivity.getString(R.string.dcloud_ad_error_adpid_null),false);
            return;
        }
        GDTAdInitManager.getInstance().init(mActivity);
        // The stamp is taken right before the SDK object is created, so the durations computed in
        // onVideoCached and onNoAD cover only the load itself.
        loadTime = System.currentTimeMillis();
        fullAd = new UnifiedInterstitialAD(mActivity, mAdpid,this);

        // Auto-play starts with sound, while the detail page is muted.
        fullAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .setDetailPageMuted(true).build());
        fullAd.loadFullScreenAD();
    }

    @Override
    public void showReward() {
        // Showing uses up the instance. Afterwards fullAd is null, so a second show without a new
        // load reports the load-first error, and destroyReward after a show has nothing left to
        // destroy.
        if(fullAd!=null){
            fullAd.showFullScreenAD(mActivity);
            fullAd = null;
        }else if(mListener!=null){
            mListener.error(-9999, mActivity.getString(R.string.dcloud_ad_error_load_first),true);
        }
    }

    @Override
    public void destroyReward() {
        if(fullAd!=null){
            fullAd.destroy();
        }
        fullAd = null;
    }

    @Override
    public void onADClicked() {
        commitData(41);
        log("onADClicked");
        if(mListener!=null){
            mListener.click();
        }
    }

    @Override
    public void onADClosed() {
        log("onADClosed");
        // The completion flag is passed through, so a close before onVideoComplete reports an
        // incomplete view.
        mListener.close(isComplete);
    }

    @Override
    public void onADExposure() {
        // Exposure is committed as type 40 and a click as type 41.
        commitData(40);
        log("onADExposure");
    }
    @Override
    public void onADLeftApplication() {
        log("onADLeftApplication");
    }
    @Override
    public void onADOpened() {
        log("onADOpened");
    }
    @Override
    public void onADReceive() {
        // Media callbacks such as onVideoComplete and onVideoError are only delivered after this
        // registration, so isComplete stays false if this point is never reached.
        fullAd.setMediaListener(this);

    }
    @Override
    public void onNoAD(AdError adError) {
        // Error details are kept for getResult, which includes them only while adStatus is 0.
        errorJson = new JSONObject();
        try {
            errorJson.put("code",adError.getErrorCode());
            errorJson.put("msg",adError.getErrorMsg());
        } catch (JSONException e) {

        }
        adStatus = 0;
        // For example, a load started at 1000 ms that fails at 3500 ms gives loadTotalTime 2500.
        loadTotalTime = System.currentTimeMillis()-loadTime;
        mListener.error(adError.getErrorCode(),adError.getErrorMsg(),false);

    }

    @Override
    public void onVideoCached() {
        // Here a cached video is what counts as loaded; the render callbacks below do nothing.
        adStatus =1;
        loadTotalTime = System.currentTimeMillis()-loadTime;
        mListener.load();
    }
    @Override
    public void onRenderSuccess() {

    }
    @Override
    public void onRenderFail() {

    }
    @Override
    public void onVideoComplete() {
        isComplete = true;
        log("onVideoComplete");
    }

    @Override
    public void onVideoError(AdError adError) {
        log("onVideoError");
        String errorStr = mActivity.getString(R.string.dcloud_ad_error_not_playback_failed);
        // Playback errors always use code -9999 with the SDK code and message folded into the
        // text, so SDK code 5 with message m becomes the resource text followed by
        // "（code:5,extra:m）".
        mListener.error(-9999, StringUtil.format("%s（code:%d,extra:%s）",errorStr,adError.getErrorCode(),adError.getErrorMsg()),true);
    }

    @Override
    public void onVideoInit() {
        log("onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        log("onVideoLoading");
    }

    @Override
    public void onVideoPageClose() {
        log("onVideoPageClose");
    }

    @Override
    public void onVideoPageOpen() {
        log("onVideoPageOpen");
    }

    @Override
    public void onVideoPause() {
        log("onVideoPause");
    }

    @Override
    public void onVideoReady(long l) {
        log("onVideoReady");
    }

    @Override
    public void onVideoStart() {
        log("onVideoStart");
    }

    private void log(String s){
        Logger.d("GDTFullScreenAD",s);
    }

    /**
     * extData is built on the calling thread. The stored app id and ad id are then read, and the
     * record with tid "93" is committed inside a ThreadPool task, away from the ad callback
     * thread.
     */
    private void commitData(final int type){
        final HashMap extData = new HashMap();
        if(urlCallback != null){
            String ext = urlCallback.optString("_ext_");
            if(!PdrUtil.isEmpty(ext)){
                extData.put("ext",ext);
            }
        }
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String appId = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String adid  = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                TestUtil.PointTime.commitTid(mActivity,appId, "93",adid,type,GDTAdInitManager.getInstance().getAppKey(),mAdpid,mDcloudAdid,extData);
            }
        });
    }

    @Override
    public JSONObject getResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("mediaId",GDTAdInitManager.getInstance().getAppKey());
            result.put("slotId",mAdpid);
            result.put("provider","gdt");
            result.put("ret",adStatus);
            if(adStatus == 0 && errorJson!=null){
                result.put("errMsg",errorJson);
            }
            result.put("tid", 93);
            result.put("time",loadTotalTime);
        } catch (JSONException e) {

        }
        return result;
    }
}
