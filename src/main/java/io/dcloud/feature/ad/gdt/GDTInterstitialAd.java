/*
 * Loads and shows a standard interstitial through UnifiedInterstitialAD, reporting load, failure,
 * click and close to a RewardResultListener. loadReward resets the per-load state, reads the mute
 * setting from the options given to the constructor and starts loadAD. onRenderSuccess or onNoAD
 * then sets adStatus and the load duration that getResult reports, and showReward uses up the
 * loaded instance. Exposures and clicks are committed on a worker thread, and each exposure also
 * updates a stored show count for the ad.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.ad_gdt.R;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTInterstitialAd extends IRewardModule implements UnifiedInterstitialADListener {

    private Activity mActivity;
    private  String mAdpid;
    private String mDcloudAdid;
    private IADBaseModule.RewardResultListener mListener;
    private UnifiedInterstitialAD fullAd;
    protected long loadTime = 0;
    /**
     * Constructor configuration that supplies "video-muted" for loading and "_ext_" for committed
     * records; the options argument of loadReward is used for neither.
     */
    private JSONObject options;
    private JSONObject errorJson;

    public GDTInterstitialAd(String module, JSONObject options, Activity activity){
        super();
        this.AD_TAG="gdt";
        this.mActivity = activity;
        this.options = options;
    }

    @Override
    public void loadReward(String adpid,String dcloudAdpid,JSONObject options,final IADBaseModule.RewardResultListener listener) {
        // All per-load fields are reset first, so getResult never mixes in an earlier load;
        // adStatus -1 means no outcome yet.
        loadTime = 0;
        loadTotalTime =0;
        errorJson = null;
        this.adStatus =  -1;
        this.mDcloudAdid = dcloudAdpid;
        this.mAdpid = adpid;
        this.mListener  = listener;

        // An empty or null adpid fails with the retry flag false, and no SDK object is created, so
        // no callbacks follow.
        if(TextUtils.isEmpty(adpid)){
            mListener.error(-9999,mActivity.getString(R.string.dcloud_ad_error_adpid_null),false);
            return;
        }
        GDTAdInitManager.getInstance().init(mActivity);
        loadTime = System.currentTimeMillis();
        fullAd = new UnifiedInterstitialAD(mActivity, mAdpid,this);
        // 静音设置取自构造时传入的配置
        boolean videoMuted = this.options==null?true:this.options.optBoolean("video-muted",true);
        // Muting defaults to true both when options is null and when it lacks "video-muted". The
        // detail page always plays with sound.
        fullAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(videoMuted)
                .setDetailPageMuted(false).build());
        // A successful load is signalled by onRenderSuccess, not by onVideoCached, which does
        // nothing here.
        fullAd.loadAD();
    }

    @Override
    public void showReward() {
        // Showing clears fullAd, so a later show needs a new load and destroyReward afterwards has
        // nothing to destroy.
        if(fullAd!=null){
            fullAd.show(mActivity);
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
        // No media listener is registered in this class, so close always reports true whether or
        // not any video was watched.
        mListener.close(true);
    }

    @Override
    public void onADExposure() {
        commitData(40);
        log("onADExposure");
        // The show is counted under mDcloudAdid with the provider tag set in the constructor.
        AdSplashUtil.saveADShowCount(mDcloudAdid,AD_TAG);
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

    }
    @Override
    public void onNoAD(AdError adError) {
        log(adError.getErrorMsg()+":"+adError.getErrorCode());

        errorJson = new JSONObject();
        try {
            errorJson.put("code",adError.getErrorCode());
            errorJson.put("msg",adError.getErrorMsg());
        } catch (JSONException e) {

        }
        // For example, a load started at 2000 ms that fails at 2600 ms gives loadTotalTime 600,
        // with adStatus 0 and errorJson filled for getResult.
        adStatus = 0;
        loadTotalTime = System.currentTimeMillis()-loadTime;
        mListener.error(adError.getErrorCode(),adError.getErrorMsg(),false);

    }

    @Override
    public void onVideoCached() {

    }
    @Override
    public void onRenderSuccess() {
        // Rendering marks the ad as loaded (adStatus 1) and records the duration before the
        // listener hears of it.
        adStatus =1;
        loadTotalTime = System.currentTimeMillis()-loadTime;
        mListener.load();
    }
    @Override
    public void onRenderFail() {

    }



    private void log(String s){
        Logger.d("GDTInterstitialAd",s);
    }

    /**
     * Same flow as in the full-screen class: extData comes from the constructor options on the
     * calling thread, and the commit with tid "123" runs in a ThreadPool task.
     */
    private void commitData(final int type){
        final HashMap extData = new HashMap();
        if(options != null){
            String ext = options.optString("_ext_");
            if(!PdrUtil.isEmpty(ext)){
                extData.put("ext",ext);
            }
        }
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String appId = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String adid  = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                TestUtil.PointTime.commitTid(mActivity,appId, "123",adid,type,GDTAdInitManager.getInstance().getAppKey(),mAdpid,mDcloudAdid,extData);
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
            result.put("tid", 123);
            result.put("time",loadTotalTime);
        } catch (JSONException e) {

        }
        return result;
    }

}
