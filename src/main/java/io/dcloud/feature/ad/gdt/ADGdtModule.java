/*
 * Connects the host ad framework to the "gdt" ad SDK. It loads template (express) feed ads, custom
 * (unified) feed ads and draw video ads, wraps each SDK ad object in a SemiNativeAdEntry whose
 * __id is that object's hashCode, and reports the entries to the caller's listener as JSON. Feed
 * ads and their entries go into static lists shared by every instance, so later lookups by __id
 * can find them. Flow views from createADFlowView are matched to SDK ad objects by identity, so
 * render, exposure, click and close callbacks reach the right view; with no match the event is
 * broadcast instead. cleanAdData and releaseAdData remove entries again.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.DensityUtils;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IADFlowView;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.ad.api.ADsRequestResultListener;
import io.dcloud.feature.ad.api.DrawAdResultListener;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADGdtModule extends IADBaseModule {
    private final String TAG =  "ADGdtModule";
    /**
     * Raw list of SDK ad objects (express views or unified data) from every feed load, shared
     * across all instances; releaseAdData and cleanAdData remove from it by hashCode or identity.
     */
    private static List mAdList = new ArrayList<>();
    /**
     * Entries built for the feed ads above, found by __id (the ad object's hashCode) in findADs,
     * getAdpIdMap and getNativeUnifiedADDataById.
     */
    private static List<SemiNativeAdEntry> mNativeAdEntryList = new ArrayList<>();
    /**
     * Flow views created by this instance, scanned by getADGdtFlowView to route SDK callbacks to
     * the view that holds a given ad object.
     */
    private List<ADGdtFlowView> mADGdtFlowViewList = new ArrayList<>();

    public ADGdtModule() {
        // Provider name passed to every listener and stored in each entry this module builds.
        AD_TAG = "gdt";
    }

    @Override
    public void setPersonalizedAd(boolean isOpen, Context context) {
        // Forwards to the shared init manager, so the setting affects loads made after it by any
        // instance.
        GDTAdInitManager.getInstance().setPersonalAd(isOpen);

    }




    @Override
    public IRewardModule getReward(String adpid, JSONObject data,Activity activity) {
        // Each call builds a new reward object; the same holds for the full-screen and
        // interstitial factories below.
        return new ADGDTRewardModule(  adpid,data, activity);
    }

    @Override
    public IRewardModule getFullScreenVideoAd(String adpid, JSONObject data,Activity activity) {
        return new GDTFullScreenAD(  adpid,data, activity);
    }
    @Override
    public IRewardModule getInterstitialAd(String adpid, JSONObject data,Activity activity) {
        return new GDTInterstitialAd(  adpid,data, activity);
    }

    @Override
    public IAdEntry findADs(JSONObject adJSON) {
        // A missing __id defaults to -1 and yields null; otherwise the shared entry list is
        // scanned and the first entry with that id wins.
        int id = adJSON.optInt("__id",-1);
        if(id==-1){
            return null;
        }
        for (IAdEntry entry : mNativeAdEntryList) {
            if (entry.get__id() == id) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public Map findAdpIdMap(JSONObject adJSON) {
        return getAdpIdMap(adJSON);
    }




    @Override
    public void getADs(final Activity activity, String adpid, final String dcloudAdid, int num, final String type, final String style, final JSONObject options, final ADsRequestResultListener listener) {
        // An empty or null adpid fails at once with an empty JSON object, before the SDK is
        // initialised.
        if (TextUtils.isEmpty(adpid)) {
            listener.fail(new JSONObject(), AD_TAG);
            return;
        }
        // The manager is initialised here before its app key is read for the listener, and before
        // either load path runs.
        GDTAdInitManager.getInstance().init(activity);
        listener.setAppid(GDTAdInitManager.getInstance().getAppKey());
        listener.setAdpid(adpid);
        listener.setProvider(AD_TAG);
        listener.setTid("72");
        // Only the exact value "custom" selects the unified path; any other type, null included,
        // takes the template path, which sizes ads from style.
        if ("custom".equals(type)) {
            getCustomAd(activity, adpid, dcloudAdid, num, options, listener);
        } else {
            getTemplateAd(activity, adpid, dcloudAdid, num, style, options, listener);
        }
    }


    @Override
    public ADBaseHandler pullSplash() {
        ADBaseHandler pullSplashHandler = new AdGdtHandler();
        return pullSplashHandler;
    }

    @Override
    public void getDrawAds(final Context context, int num, final String adpid, final String dcloudAdid, int width, int height, final JSONObject options, final DrawAdResultListener listener) {
        // An empty adpid fails with "-9999" and stops before any SDK call.
        if(TextUtils.isEmpty(adpid)){
            if(listener!=null){
                listener.fail(String.valueOf(-9999), AD_TAG);
            }
            return;
        }
        GDTAdInitManager.getInstance().init(context);
        listener.setAppid(GDTAdInitManager.getInstance().getAppKey());
        listener.setAdpid(adpid);
        listener.setProvider(AD_TAG);
        listener.setTid("103");
        listener.setStartLoadTime(System.currentTimeMillis());
        // Draw entries go only to the listener; unlike the feed loads they are not added to
        // mAdList or mNativeAdEntryList, so findADs and releaseAdData will not find them.
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, adpid, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> nativeUnifiedADDATAS) {
                if(nativeUnifiedADDATAS!=null&&!nativeUnifiedADDATAS.isEmpty()){
                    List<IAdEntry>adEntries = new ArrayList<>();
                    JSONArray adJson = null;
                    adJson = new JSONArray();
                    for (NativeUnifiedADData data : nativeUnifiedADDATAS) {
                        // only video ads are used for draw ads
                        if(data.getAdPatternType()==2){
                            // The __id is the SDK object's hashCode, the same key used to find
                            // feed entries.
                            SemiNativeAdEntry entry = new SemiNativeAdEntry.Builder().__id(data.hashCode())
                                    .setAd(data).provider(AD_TAG).adpid(adpid).dcloudAdpid(dcloudAdid).
                                            setOptions(options).build();
                            adEntries.add(entry);
                            adJson.put(entry.getJSONObject());
                        }
                    }
                    // A batch with no type-2 ads ends in the same -5004 failure as an empty or
                    // null batch.
                    if(adEntries.isEmpty()){
                        listener.setFail(-5004,"no ads");
                        listener.fail(String.valueOf(-5004), AD_TAG);
                    }else{
                        listener.setSuccess();
                        listener.success(adEntries, adJson, AD_TAG);
                    }

                }else{
                    listener.setFail(-5004,"no ads");
                    listener.fail(String.valueOf(-5004), AD_TAG);
                }


            }

            @Override
            public void onNoAD(AdError adError) {
                listener.setFail(adError.getErrorCode(),adError.getErrorMsg());
                if(listener!=null){
                    String errorCodeStr = String.valueOf(adError.getErrorCode());
                    // For code 6000 the message is appended in parentheses, so code 6000 with
                    // message "m" becomes "6000(m)"; any other code is sent as digits only.
                    if(adError.getErrorCode()==6000){
                        errorCodeStr= errorCodeStr+"("+adError.getErrorMsg()+")";
                    }
                    listener.fail(errorCodeStr, AD_TAG);
                }
            }
        });
        nativeUnifiedAD.setMinVideoDuration(0);
        nativeUnifiedAD.loadData(num);

    }


    private void getTemplateAd(final Activity activity, final String adpid, final String dcloudAdid, int num, final String style, final JSONObject options, final ADsRequestResultListener listener) {
        // Width for the SDK in dp. With style "-1" the full screen width is used, so 1080 px at
        // density 3 gives 360 dp; otherwise style is converted against the screen width in pixels
        // and then to dp.
        double width_dp = 0;
        if ("-1".equals(style)) {
            width_dp = activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density;
        } else {
            double width_px = PdrUtil.convertToScreenInt(style, activity.getResources().getDisplayMetrics().widthPixels, 0, activity.getResources().getDisplayMetrics().density);
            width_dp = DensityUtils.px2dp(activity, (float) width_px);
        }
        listener.setStartLoadTime( System.currentTimeMillis());
        // The width is truncated to int dp and the height is left to the SDK with AUTO_HEIGHT; the
        // real height is measured later in callRenderListener.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize((int) width_dp, ADSize.AUTO_HEIGHT), adpid, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // Success is recorded before the empty check, so an empty or null batch returns
                // with no success or fail callback.
                listener.setSuccess();
                if (list == null || list.size() == 0) {
                    return;
                }
                List<SemiNativeAdEntry> nativeADEntries = new ArrayList<SemiNativeAdEntry>();
                for (NativeExpressADView adView : list) {
                    // Title, description and pattern type come from the ad's bound data, and the
                    // __id is the view's hashCode so later callbacks and lookups can find it.
                    SemiNativeAdEntry entry = new SemiNativeAdEntry.Builder().__id(adView.hashCode()).provider(AD_TAG).adpid(adpid)
                            .dcloudAdpid(dcloudAdid).setAd(adView).description(adView.getBoundData().getDesc())
                            .setOptions(options).title(adView.getBoundData().getTitle()).showMode(adView.getBoundData().getAdPatternType()).build();
                    nativeADEntries.add(entry);

                }
                // When the shared list is empty, it is replaced by the SDK's list object itself,
                // and later loads append into that same object.
                if (mAdList == null || mAdList.size() == 0) {
                    mAdList = list;
                } else {
                    mAdList.addAll(list);
                }
                mNativeAdEntryList.addAll(nativeADEntries);
                JSONArray adJson = new JSONArray();
                for (int i = 0; i < nativeADEntries.size(); i++) {
                    adJson.put(nativeADEntries.get(i).getJSONObject());
                }

                if(listener!=null){
                    listener.success(adJson, AD_TAG);
                }

            }

            @Override
            public void onNoAD(AdError adError) {
                JSONObject error = new JSONObject();
                try {
                    // Here the code is sent as a string joining code and message, so code 100 with
                    // message "m" gives "100(m)"; the custom path sends the bare number.
                    error.put("code", adError.getErrorCode() + "(" + adError.getErrorMsg() + ")");
                    error.put("message", adError.getErrorMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(listener!=null){
                    listener.setFail(adError.getErrorCode(), adError.getErrorMsg());
                    listener.fail(error, AD_TAG);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // A render failure goes only to a bound flow view as -1 with zero size; unlike the
                // other callbacks, no broadcast is sent when no view is bound.
                ADGdtFlowView adFlowView = getADGdtFlowView(nativeExpressADView);


                if (adFlowView != null) {
                    adFlowView.parentView.callRenderingListener(-1, 0, 0);
                }
            }

            @Override
            public void onRenderSuccess(final NativeExpressADView nativeExpressADView) {


                String status = "onRenderSuccess";
                Logger.d(TAG, "onRenderSuccess ");
                final ADGdtFlowView adFlowView = getADGdtFlowView(nativeExpressADView);
                if (adFlowView != null) {
                    // The ad view is placed at the parent's inner offsets with its inner width and
                    // a provisional height of 1000 px, so the SDK has room to lay out;
                    // callRenderListener shrinks it later.
                    adFlowView.parentView.setClip();

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            adFlowView.parentView.mInnerWidth, 1000);
                    params.topMargin = adFlowView.parentView.mInnerTop;
                    params.leftMargin = adFlowView.parentView.mInnerLeft;
                    // An ad view already inside an AdFlowView only gets new layout params. One
                    // inside any other group is detached first, since Android rejects adding a
                    // view that still has a parent.
                    if (nativeExpressADView.getParent() != null) {
                        ViewParent parent = nativeExpressADView.getParent();
                        if(parent instanceof AdFlowView){

                            nativeExpressADView.setLayoutParams(params);
                        }else{
                            ((ViewGroup) parent).removeView(nativeExpressADView);
                            adFlowView.parentView.addView(nativeExpressADView, params);
                        }

                    } else {
                        adFlowView.parentView.addView(nativeExpressADView, params);
                    }
                    callRenderListener(nativeExpressADView, adFlowView);
                } else {
                    // No flow view holds this ad yet, so the status goes out as a broadcast on
                    // action io.dcloud.ad.gdt with the ad's hashCode; a receiver can match it to
                    // the entry's __id.
                    Intent intent = new Intent();
                    intent.putExtra("status", status);
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                String status = "onADExposure";
                Logger.d(TAG, status);
                ADGdtFlowView adFlowView = getADGdtFlowView(nativeExpressADView);
                if (adFlowView != null) {
                    // Exposure is reported as event 40 with both ad ids and the bound entry. The
                    // show count below is saved for dcloudAdid whether or not a view was found.
                    ADGdtFlowView.commitExpressData(activity, 40, adpid, dcloudAdid, adFlowView.getAdEntry());
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("status", status);
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());

                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
                AdSplashUtil.saveADShowCount(dcloudAdid, AD_TAG);
            }

            // Polls the measured height of the view's first grandchild, first 250 ms after render
            // and then every 200 ms. While it is under 20 px and fewer than 15 retries are counted
            // in the view's tag, the ad is re-rendered and the height is reset to 1000. The tag is
            // not reset here, so retries add up across calls. Finally, success is reported with
            // the size in dp and the layout is shrunk to the measured height.
            private void callRenderListener(final NativeExpressADView nativeExpressADView, final ADGdtFlowView adFlowView) {
                nativeExpressADView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Expects the ad view's first child to be a ViewGroup with at least one
                        // child; that inner child's height is taken as the ad's content height.
                        ViewGroup parent = (ViewGroup) nativeExpressADView.getChildAt(0);
                        int height = parent.getChildAt(0).getHeight();
                        Object tag = nativeExpressADView.getTag();
                        int count = tag == null ? 0 : (int) tag;
                        if (height < 20 && count < 15) {
                            nativeExpressADView.render();
                            //触发了render
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nativeExpressADView.getLayoutParams();
                            layoutParams.height = 1000;
                            nativeExpressADView.setLayoutParams(layoutParams);
                            nativeExpressADView.setTag(count + 1);
                            // 继续监听
                            nativeExpressADView.postDelayed(this, 200);
                            return;
                        }
                        // Sizes are turned from pixels to dp by dividing by density, so 1080x540
                        // px at density 3 is reported as 360x180.
                        adFlowView.parentView.callRenderingListener(0, (int) (nativeExpressADView.getWidth() / activity.getResources().getDisplayMetrics().density), (int) (height / activity.getResources().getDisplayMetrics().density));

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) nativeExpressADView.getLayoutParams();
                        layoutParams.height = height;
                        nativeExpressADView.setLayoutParams(layoutParams);
                        adFlowView.parentView.reDraw();
                    }
                }, 250);
            }


            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                String status = "onADClicked";
                ADGdtFlowView adFlowView = getADGdtFlowView(nativeExpressADView);
                if (adFlowView != null) {
                    // A click is reported as event 41, then forwarded to the parent view's click
                    // listener if a parent is set.
                    ADGdtFlowView.commitExpressData(activity, 41, adpid, dcloudAdid, adFlowView.getAdEntry());//上报数据
                    if (adFlowView.parentView != null) {
                        adFlowView.parentView.callClickedListener();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("status", status);
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                String status = "onADClosed";
                ADGdtFlowView adFlowView = getADGdtFlowView(nativeExpressADView);
                if (adFlowView != null) {
                    // A close is passed to the bound view as a dislike with an empty reason.
                    adFlowView.parentView.callDislikeListener("");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("status", status);
                    intent.putExtra("hashCode", nativeExpressADView.hashCode());
                    intent.setAction("io.dcloud.ad.gdt");
                    activity.sendBroadcast(intent);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }
        });


        // Asks the SDK for num ads; the result arrives in onADLoaded or onNoAD above.
        nativeExpressAD.setMinVideoDuration(0);
        nativeExpressAD.loadAD(num);

    }

    private void getCustomAd(Activity activity, final String adpid, final String dcloudAdid, int num, JSONObject options, final ADsRequestResultListener listener) {
        listener.setStartLoadTime(System.currentTimeMillis());

        // Loads unified ads whose fields are copied into entries for host-side rendering.
        // actionType is 1 for app ads and 2 otherwise.
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(activity, adpid, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                listener.setSuccess();
                if (list == null || list.size() == 0) {
                    return;
                }

                List<SemiNativeAdEntry> nativeADEntries = new ArrayList<SemiNativeAdEntry>();
                for (NativeUnifiedADData adDATA : list) {

                    SemiNativeAdEntry.Builder builder = new SemiNativeAdEntry.Builder().__id(adDATA.hashCode())
                            .provider(AD_TAG).adpid(adpid).dcloudAdpid(dcloudAdid).actionType(adDATA.isAppAd() ? 1 : 2)
                            .buttonText(adDATA.getCTAText()).description(adDATA.getDesc()).setOptions(options).setAd(adDATA).
                                    title(adDATA.getTitle()).showMode(adDATA.getAdPatternType());
                    // Pattern type 3 gets only the image list. Types 1 and 2 get one image with
                    // its size and the icon. Type 4 gets the image and size without an icon. Any
                    // other type keeps only the common fields.
                    switch (adDATA.getAdPatternType()) {
                        case 3:
                            builder.imgs(adDATA.getImgList());
                            break;
                        case 1:
                            builder.img(adDATA.getImgUrl()).imgWidth(adDATA.getPictureWidth())
                                    .imgHeight(adDATA.getPictureHeight()).sourceIcon(adDATA.getIconUrl());
                            break;
                        case 2:
                            builder.img(adDATA.getImgUrl()).imgWidth(adDATA.getPictureWidth())
                                    .imgHeight(adDATA.getPictureHeight()).sourceIcon(adDATA.getIconUrl());
                            break;
                        case 4:
                            builder.img(adDATA.getImgUrl()).imgWidth(adDATA.getPictureWidth())
                                    .imgHeight(adDATA.getPictureHeight());
                            break;

                    }
                    SemiNativeAdEntry adEntry = builder.build();
                    nativeADEntries.add(adEntry);
                }

                // The shared list is handled as in the template path: the SDK's list object is
                // adopted when empty and appended to afterwards.
                if (mAdList == null || mAdList.size() == 0) {
                    mAdList = list;
                } else {
                    mAdList.addAll(list);
                }
                mNativeAdEntryList.addAll(nativeADEntries);
                JSONArray adJson = new JSONArray();
                for (int i = 0; i < nativeADEntries.size(); i++) {
                    adJson.put(nativeADEntries.get(i).getJSONObject());
                }

                if(listener!=null){
                    listener.success(adJson, AD_TAG);
                }

            }

            @Override
            public void onNoAD(AdError adError) {
                JSONObject error = new JSONObject();
                try {
                    // The code is stored as a number here, unlike the template path, which joins
                    // code and message in one string.
                    error.put("code", adError.getErrorCode());
                    error.put("message", adError.getErrorMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(listener!=null){

                    listener.setFail(adError.getErrorCode(), adError.getErrorMsg());
                    listener.fail(error, AD_TAG);
                }

            }
        });
        nativeUnifiedAD.setMinVideoDuration(0);
        nativeUnifiedAD.loadData(num);

    }

    @Override
    public IADFlowView createADFlowView(AdFlowView parentView, String pid, String dcloudAdpid) {
        // Registering the view lets SDK callbacks find it through getADGdtFlowView; cleanAdData
        // removes it again.
        ADGdtFlowView adGdtFlowView = new ADGdtFlowView(parentView, pid, dcloudAdpid);
        mADGdtFlowViewList.add(adGdtFlowView);
        return adGdtFlowView;
    }

    /**
     * Matches by reference against each view's mAdObject, returns the first match, or null when no
     * view holds the object.
     */
    private ADGdtFlowView getADGdtFlowView(Object adObject) {
        ADGdtFlowView adGdtFlowView = null;
        for (int i = 0; i < mADGdtFlowViewList.size(); i++) {
            if (mADGdtFlowViewList.get(i).mAdObject == adObject) {
                adGdtFlowView = mADGdtFlowViewList.get(i);
                break;
            }
        }
        return adGdtFlowView;
    }

    /**
     * An ad is found through its hashCode stored in "__id", and a missing id does nothing. The ad
     * stays in the list while the given flow view still shows it; without a view it is dropped.
     * Only the first match is considered.
     */
    @Override
    public void releaseAdData(JSONObject adData, AdFlowView adFlowView) {
        int adHashCode = adData.optInt("__id",-1);
        if(adHashCode==-1){
            return;
        }
        Iterator<Object> iterator = mAdList.iterator();
        Object rec;
        while (iterator.hasNext()) {
            rec = iterator.next();
            if (rec.hashCode() == adHashCode) {
                // Ad data is compared with equals against what the given view's child shows; a
                // non-null view is expected to have a child view here.
                if (adFlowView == null || !rec.equals(adFlowView.getChildView().getADData())) {
                    mAdList.remove(rec);
                    mNativeAdEntryList.remove(findADs(adData));
                }
                // The loop stops right after a removal, so the iterator is not advanced over the
                // changed list.
                break;
            }
        }
    }

    @Override
    public float getTopHeight(Context context, Object ad) {
        return HeightUtil.getTopHeight(context, ad);
    }

    @Override
    public float getTotalHeight(Context context, Object ad, int type) {
        // The type argument is not forwarded; 0 is passed to HeightUtil whatever the caller gives.
        return HeightUtil.getTotalHeight(context, ad, 0);
    }

    @Override
    public float getContentHeight(Context context, int imgSize, Object ad) {
        return HeightUtil.getContentHeight(context, ad, imgSize);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    /**
     * Static, so code without a module instance can find an entry; scans the shared list and
     * returns the first entry whose __id matches, or null.
     */
    public static IAdEntry getNativeUnifiedADDataById(Integer adId) {

        for (IAdEntry entry : mNativeAdEntryList) {
            if (entry.get__id() == adId) {
                return entry;
            }
        }
        return null;
    }
    /**
     * For a known __id, returns a new map with the SDK ad id under "adid_ad" and the host ad id
     * under "adid_dcloud"; a missing or unknown id gives null.
     */
    public static Map getAdpIdMap(JSONObject adJSON){
        int id = adJSON.optInt("__id",-1);
        if(id==-1){
            return null;
        }
        for (SemiNativeAdEntry adEntry : mNativeAdEntryList) {
            if (adEntry.get__id() == id) {
                Map<String ,String> map = new HashMap<>();
                map.put("adid_ad",adEntry.getAdpid());
                map.put("adid_dcloud",adEntry.getDcloudAdpid());
                return map;
            }
        }
        return null;
    }
    @Override
     public void cleanAdData(NativeView nativeView) {
        int i = 0;
        // The cast expects every NativeView passed here to be an AdFlowView.
        AdFlowView adFlowView = (AdFlowView) nativeView;
        // Every provider is asked to clean every flow view: one never bound, or holding another
        // provider's ad (a ks view answers no ad data), has nothing of gdt to clean.
        if (adFlowView.getChildView() == null || adFlowView.getChildView().getADData() == null) {
            return;
        }
        // Each pass below removes at most one item. The ad object is matched by identity in
        // mAdList, its entry by hashCode in the entry list, and the child view by identity in this
        // module's view list.
        Object adobject = adFlowView.getChildView().getADData();
        for (i=0;i<mAdList.size();i++) {
            if (adobject == mAdList.get(i)) {
                mAdList.remove(adobject);
                break;
            }
        }

        for(i=0;i<mNativeAdEntryList.size();i++){
            if(mNativeAdEntryList.get(i) instanceof SemiNativeAdEntry){
                if(adobject.hashCode()==(mNativeAdEntryList.get(i)).get__id()){
                    mNativeAdEntryList.remove(i);
                    break;
                }
            }
        }

        IADFlowView adFlowViewchild = adFlowView.getChildView();
        for(i=0;i<mADGdtFlowViewList.size();i++){

            if(adFlowViewchild == mADGdtFlowViewList.get(i)){
                mADGdtFlowViewList.remove(adFlowViewchild);
                break;
            }
        }

    }
}
