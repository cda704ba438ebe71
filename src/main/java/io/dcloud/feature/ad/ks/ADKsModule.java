/*
 * Connects the KsAdSDK to the IADBaseModule contract. getADs and getDrawAds both check the CPU
 * ABI, require a numeric ad position id, initialize KSADInitManager, build a KsScene and start an
 * asynchronous load, and the listener receives the ads as JSON. Each loaded feed ad is wrapped in
 * a SemiNativeAdEntry whose __id is the SDK object's hashCode. The entry and the raw ad go into
 * two static lists shared by every instance. findADs, getAdpIdMap and getNativeUnifiedADDataById
 * look entries up by that __id, and releaseAdData removes them again.
 */
package io.dcloud.feature.ad.ks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IADFlowView;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.ad.api.ADsRequestResultListener;
import io.dcloud.feature.ad.api.DrawAdResultListener;
import io.dcloud.feature.ad.gdt.SemiNativeAdEntry;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.ks.R;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADKsModule extends IADBaseModule {

    /**
     * 用来保存当前请求回来的对象列表
     */
    private static List<Object> mAdList = new ArrayList<Object>();
    /**
     * Holds the wrappers for feed ads, keyed by __id (the ad's hashCode) and searched linearly.
     * The list grows with each successful feed load until releaseAdData removes an entry. It sits
     * alongside mAdList, which holds the raw SDK objects.
     */
    private static List<SemiNativeAdEntry> mNativeAdEntryList = new ArrayList<>();//广告数据对象列表


    public ADKsModule() {
        super();
        // The provider tag reported to the request listeners through setProvider.
        AD_TAG = "ks";
    }

    @Override
    public void setPersonalizedAd(boolean isAllow, Context context) {
        KSADInitManager.getInstance().setPersonalAd(isAllow);

    }

    @Override
    public IAdEntry findADs(JSONObject options) {
        // A missing "__id" yields the -1 sentinel, so no lookup is made and null is returned.
        int finalId = options.optInt("__id", -1);
        if (finalId == -1) {
            return null;
        }
        for (IAdEntry entry : mNativeAdEntryList) {
            if (entry.get__id() == finalId) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public Map findAdpIdMap(JSONObject options) {
        return getAdpIdMap(options);
    }

    /**
     * Static, so other classes can use it without a module instance. It builds a map with
     * "adid_ad" (the SDK position id) and "adid_dcloud" for the first entry whose __id matches. It
     * returns null when "__id" is absent or nothing matches.
     */
    public static Map getAdpIdMap(JSONObject options) {
        int finalId = options.optInt("__id", -1);
        if (finalId == -1) {
            return null;
        }
        for (SemiNativeAdEntry entry : mNativeAdEntryList) {
            if (entry.get__id() == finalId) {
                Map map = new HashMap();
                map.put("adid_ad", entry.getAdpid());
                map.put("adid_dcloud", entry.getDcloudAdpid());
                return map;
            }
        }
        return null;
    }

    @Override
    public void getADs(final Activity mActivity, final String adpid, final String dcloudAdid, int count, String mTemplateType, String widthDips, final JSONObject options,
                       ADsRequestResultListener mRequestResult) {
        // On an x86 ABI the request fails at once with an empty JSON object, before any SDK call.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            mRequestResult.fail(new JSONObject(), "ks");
            return;
        }
        if (PdrUtil.isEmpty(adpid)) {
            mRequestResult.fail(new JSONObject(), "ks");
            return;
        }
        // The SDK scene needs a numeric position id: "123" parses, but "abc" or an overflowing
        // value fails the request.
        long ksadpid;
        try {
            ksadpid = Long.parseLong(adpid);
        } catch (Exception e) {
            mRequestResult.fail(new JSONObject(), "ks");
            return;
        }
        // Initialization must come first, because getAppKey below and the SDK load both depend on
        // it.
        KSADInitManager.getInstance().init(mActivity);
        int ksWidth = 0;
        if (!PdrUtil.isEmpty(widthDips)) {
            if (mActivity != null) {
                try {
                    // Converts widthDips against the screen width and density. Any failure leaves
                    // ksWidth at 0, so no width is set on the scene.
                    ksWidth = (int) PdrUtil.convertToScreenInt(widthDips, mActivity.getResources().getDisplayMetrics().widthPixels, 0, mActivity.getResources().getDisplayMetrics().density);
                } catch (Exception e) {

                }
            }
        }
        try {
            // count goes straight into adNum, which sets how many ads the SDK is asked for.
            final KsScene.Builder builder = new KsScene.Builder(ksadpid).adNum(count);
            if (ksWidth > 0) {
                builder.width(ksWidth);
            }
            mRequestResult.setAppid(KSADInitManager.getInstance().getAppKey());
            mRequestResult.setAdpid(adpid);
            mRequestResult.setProvider(AD_TAG);
            // A fixed type id for feed requests; getDrawAds reports "105" instead.
            mRequestResult.setTid("76");
            // Only the template path is used here: "custom" fails. A null mTemplateType throws,
            // and the catch below turns that into a failure.
            if (mTemplateType.equals("custom")) {
                mRequestResult.fail(new JSONObject(), "ks");
            } else {
                requestTempleteAds(adpid, dcloudAdid, mRequestResult, builder.build(), mActivity, options);
            }
        } catch (Exception e) {
            mRequestResult.fail(new JSONObject(), "ks");
        }

    }

    /**
     * 模板信息流
     *
     * @param adpid
     * @param dcloudAdid
     * @param mRequestResult
     * @param scene
     * @param mActivity
     */
    private void requestTempleteAds(final String adpid, final String dcloudAdid, final ADsRequestResultListener mRequestResult, KsScene scene, final Activity mActivity, final JSONObject options) {
        // The start time is recorded before the asynchronous load, so the later setSuccess or
        // setFail can be measured against it.
        mRequestResult.setStartLoadTime(System.currentTimeMillis());
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                JSONObject errorMsg = new JSONObject();
                try {
                    errorMsg.put("code", code);
                    errorMsg.put("message", msg);
                } catch (JSONException ex) {
                }
                if (mRequestResult != null) {
                    mRequestResult.setFail(code, msg);
                    mRequestResult.fail(errorMsg, "ks");
                }
            }

            @Override
            public void onFeedAdLoad(List<KsFeedAd> ads) {
                // An empty list is marked failed again below, with code -40003.
                mRequestResult.setSuccess();
                if (ads == null || ads.isEmpty()) {
                    JSONObject errorMsg = new JSONObject();
                    try {
                        errorMsg.put("code", -40003);
                        // The user-facing message comes from a string resource, while setFail
                        // below records the plain "no ads" text.
                        errorMsg.put("message", mActivity.getString(R.string.dcloud_ad_error_no_available));
                    } catch (JSONException ex) {
                    }
                    if (mRequestResult != null) {
                        mRequestResult.setFail(-40003, "no ads");
                        mRequestResult.fail(errorMsg, "ks");
                    }
                } else {
                    JSONArray jsonArray = new JSONArray();
                    for (KsFeedAd ad : ads) {
                        // Using hashCode as __id is what lets findADs, getAdpIdMap and
                        // releaseAdData match this entry and the raw ad later.
                        SemiNativeAdEntry entry = new SemiNativeAdEntry.Builder().__id(ad.hashCode())
                                .adpid(adpid).dcloudAdpid(dcloudAdid).provider("ks").setOptions(options).setAd(ad).build();
                        // Entries are stored before the listener is told of success, so lookups by
                        // __id already work when the caller receives the JSON.
                        mNativeAdEntryList.add(entry);
                        mAdList.add(ad);
                        try {
                            // If serialization fails, the ad is left out of the JSON array but
                            // stays in both shared lists.
                            jsonArray.put(entry.getJSONObject());
                        } catch (Exception e) {
                        }
                    }
                    if (mRequestResult != null) {
                        mRequestResult.success(jsonArray, "ks");
                    }
                }
            }
        });

    }

    /**
     * 自定义模板信息流
     *
     * @param adpid
     * @param dcloudAdid
     * @param mRequestResult
     * @param scene
     * @param mActivity
     */
    private void requestCustomAds(final String adpid, final String dcloudAdid, final ADsRequestResultListener mRequestResult, KsScene scene, final Activity mActivity) {
        // Loads native ads and turns each one into an entry carrying its material type, button
        // text, icon URL, description and image URLs.
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int code, String msg) {
                JSONObject errorMsg = new JSONObject();
                try {
                    errorMsg.put("code", code);
                    errorMsg.put("message", msg);
                } catch (JSONException ex) {
                }
                if (mRequestResult != null) {
                    mRequestResult.fail(errorMsg, "ks");
                }
            }

            @Override
            public void onNativeAdLoad(List<KsNativeAd> nativeAds) {
                // Only a null list counts as "no ads" here. An empty list reports success with an
                // empty array.
                if (nativeAds == null) {
                    JSONObject errorMsg = new JSONObject();
                    try {
                        errorMsg.put("code", -40003);
                        errorMsg.put("message", mActivity.getString(R.string.dcloud_ad_error_no_available));
                    } catch (JSONException ex) {
                    }
                    if (mRequestResult != null) {
                        mRequestResult.fail(errorMsg, "ks");
                    }
                } else {
                    JSONArray jsonArray = new JSONArray();
                    for (KsNativeAd ksmAd : nativeAds) {
                        SemiNativeAdEntry.Builder builder = new SemiNativeAdEntry.Builder().__id(ksmAd.hashCode())
                                .adpid(adpid).dcloudAdpid(dcloudAdid).actionType(ksmAd.getMaterialType())
                                .buttonText(ksmAd.getActionDescription())
                                .logo(ksmAd.getAppIconUrl()).provider("ks")
                                .description(ksmAd.getAdDescription());
                        // A null image list from the SDK gives an empty imgs list, not a failure.
                        List<String> imgs = new ArrayList<>();
                        if (ksmAd.getImageList() != null) {
                            for (KsImage item : ksmAd.getImageList()) {
                                imgs.add(item.getImageUrl());
                            }
                        }
                        builder.imgs(imgs);
                        // build() is called twice, so the stored entry and the serialized entry
                        // are separate objects with the same fields.
                        mNativeAdEntryList.add(builder.build());
                        mAdList.add(ksmAd);
                        try {
                            jsonArray.put(builder.build().getJSONObject());
                        } catch (Exception e) {
                        }
                    }
                    if (mRequestResult != null) {
                        mRequestResult.success(jsonArray, "ks");
                    }
                }
            }
        });

    }

    @Override
    public IADFlowView createADFlowView(AdFlowView instance, String adpid, String dcloudAdpid) {
        // Each call returns a new flow view bound to the given position ids.
        return new ADKSFlowView(instance, adpid, dcloudAdpid);
    }

    @Override
    public void cleanAdData(NativeView nativeView) {

    }

    @Override
    public void releaseAdData(JSONObject json, AdFlowView adflowImpl) {
        // Without a usable "__id", nothing is released.
        int id = json.optInt("__id", -1);
        if (id == -1) {
            return;
        }
        // Finds the first raw ad whose hashCode equals the id. It is removed only when no flow
        // view is given, or when the flow view's child is not showing that ad, so an ad still on
        // screen is kept.
        for (Object ad : mAdList) {
            if (ad.hashCode() == id) {
                if (adflowImpl == null || !ad.equals(adflowImpl.getChildView().getADData())) {
                    mAdList.remove(ad);
                    // findADs resolves the matching wrapper by the same __id, so both lists stay
                    // in step.
                    mNativeAdEntryList.remove(findADs(json));
                }
                // The loop stops right after a possible removal. Continuing a for-each loop over a
                // list it has just changed would throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public IRewardModule getReward(String adpid, JSONObject options, Activity activity) {
        // A new module object is created on each call for rewarded, full-screen and interstitial
        // ads alike.
        return new ADKSRewardModule(adpid, options, activity);
    }

    @Override
    public IRewardModule getFullScreenVideoAd(String adpid, JSONObject options, Activity activity) {
        return new KSFullScreenAD(adpid, options, activity);
    }

    @Override
    public IRewardModule getInterstitialAd(String adpid, JSONObject options, Activity activity) {
        return new KSInterstitialAd(adpid, options, activity);
    }

    @Override
    public ADBaseHandler pullSplash() {
        return new AdKsHandler();
    }

    @Override
    public float getBottomHeight(Context mContext) {
        // Every height query returns 0 for this provider.
        return 0;
    }

    @Override
    public float getTopHeight(Context mContext, Object handle) {
        return 0;
    }

    @Override
    public float getContentHeight(Context mContext, int templateId, Object handle) {
        return 0;
    }

    @Override
    public float getTotalHeight(Context mContext, Object handle, int templateId) {
        return 0;
    }

    @Override
    public void getDrawAds(Context mActivity, final int count, final String adpid, final String dcloudAdid, int wDip, int hDip, final JSONObject options, final DrawAdResultListener result) {
        // Draw requests report failure codes as strings, with -9999 for checks that fail before
        // the SDK is called.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            result.fail(String.valueOf(-9999), "ks");
            return;
        }
        if (PdrUtil.isEmpty(adpid)) {
            result.fail(String.valueOf(-9999), "ks");
            return;
        }
        long ksadpid;
        try {
            ksadpid = Long.parseLong(adpid);
        } catch (Exception e) {
            result.fail(String.valueOf(-9999), "ks");
            return;
        }
        KSADInitManager.getInstance().init(mActivity);
        result.setAppid(KSADInitManager.getInstance().getAppKey());
        result.setAdpid(adpid);
        result.setProvider(AD_TAG);
        // A fixed type id for draw requests, distinct from the feed requests' "76".
        result.setTid("105");
        try {
            final KsScene.Builder builder = new KsScene.Builder(ksadpid).adNum(count);
            result.setStartLoadTime(System.currentTimeMillis());
            KsAdSDK.getLoadManager().loadDrawAd(builder.build(), new KsLoadManager.DrawAdListener() {

                @Override
                public void onError(int code, String msg) {
                    result.setFail(code, msg);
                    result.fail(String.valueOf(code), "ks");
                }

                @Override
                public void onDrawAdLoad(List<KsDrawAd> ksDrawAds) {
                    // Unlike the feed path, setSuccess is called only when at least one draw ad
                    // arrived.
                    if (ksDrawAds == null || ksDrawAds.isEmpty()) {
                        result.setFail(-40003, "no ads");
                        result.fail(String.valueOf(-40003), "ks");
                    } else {
                        result.setSuccess();
                        JSONArray jsonArray = new JSONArray();
                        List<IAdEntry> entryList = new ArrayList<>();
                        for (KsDrawAd ad : ksDrawAds) {
                            // Draw entries are not added to the shared lists. They go back to the
                            // caller through entryList, so findADs does not see them.
                            SemiNativeAdEntry entry = new SemiNativeAdEntry.Builder().__id(ad.hashCode())
                                    .setAd(ad).dcloudAdpid(dcloudAdid).adpid(adpid).provider("ks")
                                    .setOptions(options).build();
                            entryList.add(entry);
                            jsonArray.put(entry.getJSONObject());
                        }
                        result.success(entryList, jsonArray, "ks");
                    }
                }
            });
        } catch (Exception e) {
            result.fail(String.valueOf(-9999), "ks");
        }
    }

    @Override
    public void showContentPageAds(Context mContext, String dcloudAdid, String adpid, String appid, JSONObject options, ContentPageListener listener) {
        // The content activity class is looked up reflectively. If it is absent from the build,
        // the call fails with -5050.
        Class clazz = null;
        try {
            clazz = Class.forName("io.dcloud.feature.ad.ks.ContentPageAdsActivity");
        } catch (Exception e) {
        }
        if (clazz == null) {
            listener.fail(-5050, "当前环境没有快手内容联盟SDK");
            return;
        }
        KSADInitManager.getInstance().init(mContext);
        // An empty app key after initialization means the SDK cannot serve content, so the call
        // fails with -5051.
        if (PdrUtil.isEmpty(KSADInitManager.getInstance().getAppKey())) {
            listener.fail(-5051, "广告加载异常，请联系商务解决");
            return;
        }
        long adpidNum;
        try {
            adpidNum = Long.parseLong(adpid);
        } catch (Exception e) {
            listener.fail(-5051, "广告加载异常，请联系商务解决");
            return;
        }
        // The x86 check runs only after the app key and the id have passed.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            listener.fail(-5051, mContext.getString(R.string.dcloud_ad_error_not_support_ks));
            return;
        }
        Intent intent = new Intent(mContext, clazz);
        // The id is passed as a long, and OPTIONS is added only when the JSON has at least one
        // key.
        intent.putExtra("ADPID", adpidNum);
        intent.putExtra("DCLOUDID", dcloudAdid);
        intent.putExtra("APPID", appid);
        if (options != null && options.length() > 0) {
            intent.putExtra("OPTIONS", options.toString());
        }
        mContext.startActivity(intent);
        // Success is reported as soon as the activity is started, not when content appears.
        listener.success();
    }

    /**
     * intextra is unboxed for the comparison, so a null argument throws. The result is the entry
     * wrapper, not the raw SDK ad.
     */
    public static Object getNativeUnifiedADDataById(Integer intextra) {
        for (IAdEntry entry : mNativeAdEntryList) {
            if (entry.get__id() == intextra) {
                return entry;
            }
        }
        return null;
    }
}
