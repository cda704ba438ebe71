/*
 * Abstract contract that each ad provider implements: feed and draw ad fetches, flow view
 * creation, reward-style ads, splash data, and the height figures used for layout. FlowAdQueue
 * reads AD_TAG as the key for the provider's ad id, calls getADs, and moves to the next provider
 * whenever fail is reported.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.Context;

import io.dcloud.feature.ad.api.ADsRequestResultListener;
import io.dcloud.feature.ad.api.DrawAdResultListener;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.Map;

import org.json.JSONObject;

public abstract class IADBaseModule {

    /**
     * Subclasses set this to their provider key; callers use it to look up per-provider ad ids in
     * the adpid JSON.
     */
    protected String AD_TAG ="";

    public static final String ADID_KEY_dcloud = "adid_dcloud";
    public static final String ADID_KEY_ad = "adid_ad";

    public String mappSecret;
    public String mId;
    public String mAppKey;

    /**
     * FlowAdQueue passes the provider-specific id as mAdpid and the shared id as adpid. It tries
     * the next provider only after fail, and a fail whose code is -9999 is not counted in its
     * error summary.
     */
    public abstract void getADs(Activity activity, String mAdpid, String adpid, int count, String type, String adWidth, JSONObject urlCallback, ADsRequestResultListener listener);

    /**
     * Empty by default; providers without content-page ads need not override it.
     */
    public void showContentPageAds(Context context, String dcloudAdpid, String adpid, String appid, JSONObject options, ContentPageListener listener) {
    }

    public interface ContentPageListener {
        void success();

        void fail(int code, String msg);
    }

    public abstract IADFlowView createADFlowView(AdFlowView adFlowView, String adpid, String dcloudAdpid);

    /**
     * 返回对应广告渠道的广告数据
     * @param adpids
     * @return
     */
    public abstract IAdEntry findADs(JSONObject adpids);

    /**
     * VideoAdRequest treats error with isFinal false as the cue to try the next provider. It
     * treats load as the point where this provider becomes the one that show will display.
     */
    public interface RewardResultListener {
        void load();

        void close(boolean isReward);

        void verify(String info);

        void error(int code, String msg, boolean isFinal);

        void click();

    }

    public abstract void cleanAdData(NativeView nativeView);

    public abstract float getTopHeight(Context context, Object object);

    public abstract float getBottomHeight(Context context);

    public abstract float getContentHeight(Context context, int length, Object object);

    public abstract float getTotalHeight(Context context,Object object ,int length);

    public void setPersonalizedAd(boolean allow, Context context){
    }

    //获取插屏广告
    public abstract IRewardModule getInterstitialAd(String adpid,JSONObject options, Activity activity);
    //获取全屏视频
    public abstract IRewardModule getFullScreenVideoAd(String adpid,JSONObject options,Activity activity);

    //获取激励视频
    public abstract IRewardModule getReward(String adpid,JSONObject options,Activity activity);

    public abstract Map findAdpIdMap(JSONObject mJsonData);

    //开屏广告数据
    public abstract ADBaseHandler pullSplash();
    /**
     *获取draw广告
     * @param count
     * @param adpid
     * @param dcloudId
     * @param width
     * @param height
     */
    public abstract void getDrawAds(Context context,int count, String adpid, String dcloudId, int width, int height,JSONObject urlCallback, DrawAdResultListener listener);

    public abstract void releaseAdData(JSONObject adpids,AdFlowView adFlowView);
}
