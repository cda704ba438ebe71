/*
 * Bridges script calls from a webview to native ad provider modules. execute dispatches each
 * action name to a handler that validates arguments and resolves the per-adpid config, either from
 * AdSplashUtil's cached uniad JSON or, when none is cached, by pulling it through ADHandler from
 * mThirdConfigHosts. It then hands an ordered provider list to FlowAdQueue, DrawAdRequest or a
 * VideoAdRequest. Results reach script through JSUtil callbacks, and a few actions return a
 * wrapped value synchronously. Rewarded, interstitial and full-screen ads share a lifecycle keyed
 * by a script id: RewardedVideoAd registers the request, load starts it, and show displays it.
 * doForFeature serves native-side splash and interstitial requests, gated by canBack2Front and by
 * config that a successful pull persisted.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import io.dcloud.WebAppActivity;
import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.constant.DOMException;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.StringUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.common.util.hostpicker.HostPicker;
import io.dcloud.feature.ad.api.ADsRequestResultListener;
import io.dcloud.feature.ad.utils.AdUtils;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.gg.dcloud.ADHandler;
import io.dcloud.feature.gg.dcloud.CommonSplashHandler;
import io.dcloud.feature.gg.dcloud.IADReceiver;
import io.dcloud.feature.gg.dcloud.mgr.InterstitialSplashAd;
import io.dcloud.feature.gg.dcloud.mgr.SplashAdManager;
import io.dcloud.feature.nativeObj.NativeBitmapMgr;
import io.dcloud.feature.nativeObj.NativeView;
import io.src.dcloud.adapter.DCloudAdapterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits mNativeViews and the generic native-view actions from NativeBitmapMgr; any action name
 * not matched in execute or doForFeature falls through to the superclass.
 */
public class AdFlowMgr extends NativeBitmapMgr {

    /**
     * Maps provider key to loaded module and is filled in the constructor. recreateSplash may
     * later add a "dcloud" entry, which then stays for the life of the manager and shows up in
     * getProviders and destroyNativeView.
     */
    private Map<String, IADBaseModule> providerList;
    /**
     * Created on the first draw_flow request that passes validation and reused after that, so
     * getDrawAd returns null until then.
     */
    private DrawAdRequest drawAd;
    /**
     * Holds rewarded, interstitial and full-screen requests keyed by the id script passed to
     * RewardedVideoAd. Creating again with the same id replaces the entry, and no action in this
     * class removes one.
     */
    private Map<String, VideoAdRequest> videoAdRequests = new HashMap<>();
    /**
     * Gates recreateSplash and showSplash. setSplashAd sets it from the script's value at once,
     * then overwrites it with the server's answer.
     */
    private boolean canBack2Front = true;
    /**
     * Integer error codes from rewardCallbackMsg that were already reported; a code is reported
     * once per manager, whatever ad id or ad type raised it.
     */
    private List<Integer> codes = new ArrayList<>();
    /**
     * The same bookkeeping for flowErrorCallBack, kept as strings and separate from codes, so
     * "-5003" here and -5003 there are tracked independently.
     */
    private List<String> flowCodes = new ArrayList<>();

    //广告配置的host
    private List<HostPicker.Host> mThirdConfigHosts;

    /**
     * Asks the feature manager (event 4 with this feature's name) for a map of provider key to
     * class name, and instantiates each class through its no-argument constructor. A class that
     * can't be found, built or cast to IADBaseModule is skipped silently, so providerList may end
     * up smaller than the map. A null map leaves it empty.
     */
    public AdFlowMgr(AbsMgr mgr, String name) {
        providerList = new HashMap<>();
        HashMap<String, String> adModuleList = (HashMap<String, String>) mgr
                .processEvent(IMgr.MgrType.FeatureMgr, 4, name);
        if (adModuleList != null) {
            for (Map.Entry<String, String> entry : adModuleList.entrySet()) {
                try {
                    Class adModuleClazz = Class.forName(entry.getValue());
                    IADBaseModule adModule = (IADBaseModule) (adModuleClazz.newInstance());
                    // The map key, not the module class, is the provider name later matched
                    // against "_psp_" entries in ad configs and against the "provider" field of ad
                    // JSON.
                    providerList.put(entry.getKey(), adModule);
                } catch (Exception e) {
                }
            }
        }
        // 第三方
        mThirdConfigHosts = new ArrayList<>();
        // Fallback config hosts used by every ADHandler.pull in this class, tagged FIRST, NORMAL
        // and BACKUP for HostPicker; the encoded host strings are passed along as they are.
        mThirdConfigHosts.add(new HostPicker.Host(
                "YHx8eHsyJydpazkmbGtkZ31sJmZtfCZrZidpbH5tenwnfGBhemxLZ2ZuYW8=",
                HostPicker.Host.PriorityEnum.FIRST));
        mThirdConfigHosts.add(new HostPicker.Host(
                "YHx8eHsyJydpazombGtkZ31sJmZtfCZrZidpbH5tenwnfGBhemxLZ2ZuYW8=",
                HostPicker.Host.PriorityEnum.NORMAL));
        mThirdConfigHosts.add(new HostPicker.Host(
                "YHx8eHsyJydpbjxqO24+PCUxbG45JTxqamwlMT45PSU9OmwxbGw7aztubGomant4aXh4JmtnZSdgfHx4J2lr",
                HostPicker.Host.PriorityEnum.BACKUP));
    }

    /**
     * Dispatches one script call by action name. The meaning of each pArgs position differs per
     * action, and callers must supply them; only createAdView checks the length, for its optional
     * fourth item. The returned string is the synchronous JS value. Actions that answer through
     * callbacks return null, and unmatched names go to NativeBitmapMgr.
     */
    @Override
    public String execute(final IWebview pWebViewImpl, String pActionName, String[] pArgs) {
        int callBackId = JSUtil.OK;//默认不做处理，因为有些方法的回调操作时在方法内自己处理的
        String jsResultStr = null;
        // Stays "" unless getAds reads "_t_", so early getAds errors are reported under the plain
        // flow tag.
        String type = "";
        String dcloudAdId = null;
        String adWidth = null;
        String adHeight = null;
        int count = 3;// 给定默认值为3
        JSONObject ext = null; //自定义扩展
        switch (pActionName) {

            // pArgs[0] is the data callback id and pArgs[1] the options JSON. A missing adpid or
            // unparseable options leave dcloudAdId null, which ends in -5001 below.
            case "getAds":
                try {
                    JSONObject extObj = new JSONObject(pArgs[1]);
                    dcloudAdId = extObj.getString("adpid");

                    try {
                        // count falls back to 3 when absent. getInt throws for a value it can't
                        // read as a number; count then becomes 10, and width, height and _t_ are
                        // never read. So {"adpid":"a","count":"x","_t_":"draw_flow"} is served as
                        // a plain flow request for 10 ads.
                        if (extObj.has("count")) {
                            count = extObj.getInt("count");
                        }
                        adWidth = extObj.optString("width");
                        type = extObj.optString("_t_");
                        adHeight = extObj.optString("height");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        count = 10;//闭合广告最大值为10
                    }
                    // The whole options object travels on as ext to the provider loaders.
                    ext = extObj ;
                } catch (JSONException e) {
                    dcloudAdId = null;
                    e.printStackTrace();
                }
                final String dataCallbackId = pArgs[0];
                // TextUtils.isEmpty covers both the null left by a parse failure and an empty
                // adpid, and this check runs before any config work.
                if (TextUtils.isEmpty(dcloudAdId)) {
                    flowErrorCallBack(pWebViewImpl, dataCallbackId, "-5001",
                            pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001),
                            dcloudAdId, type);
                    return null;
                }
                // A cached, non-empty uniad config is indexed by adpid at its top level, whereas a
                // pulled response nests the same lookup under "adpids". Only the draw path uses
                // this adpids object; requireFlowAds looks its config up again through
                // AdSplashUtil.getAdpId.
                JSONObject uniadConfig = AdSplashUtil.getUniad();
                if (uniadConfig != null && uniadConfig.length() != 0) {
                    JSONObject adpids = uniadConfig.optJSONObject(dcloudAdId);
                    // draw_flow goes to the draw loader with width and height. Any other _t_
                    // value, including "", uses the flow queue, which takes no height.
                    if (type.equals("draw_flow")) {
                        requireDrawFlowAds(adpids, pWebViewImpl, dataCallbackId, adWidth, adHeight, count,dcloudAdId,type,ext);
                    } else {
                        requireFlowAds(pWebViewImpl, dataCallbackId, dcloudAdId, count, adWidth,ext,type);
                    }
                } else {
                    // 请求第三方配置
                    final String _adWidth = adWidth;
                    // These copies exist because the anonymous receiver below can capture only
                    // effectively final locals, and type, count and the others are reassigned
                    // above.
                    final String _adHeight = adHeight;
                    final int finalCount = count;
                    final String finalType = type;
                    final String finalDcloudAdId = dcloudAdId;
                    final JSONObject extObj = ext;
                    ADHandler.pull(pWebViewImpl.getContext(), pWebViewImpl.obtainApp().obtainAppId(), false, mThirdConfigHosts,  new ADHandler.ADReceiver(pWebViewImpl.getContext()), new IADReceiver() {
                        @Override
                        public void onReceiver(JSONObject response) {
                            // Only a response whose data holds a non-empty "uniad" object with a
                            // non-empty "adpids" object goes on. Every other shape answers -5007
                            // on the data callback.
                            JSONObject data = response.optJSONObject("data");
                            if (data != null && data.has("uniad")) {
                                JSONObject uniadConfig = data.optJSONObject("uniad");
                                if (uniadConfig == null || uniadConfig.length() <= 0) {
                                    flowErrorCallBack(pWebViewImpl, dataCallbackId, "-5007", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), finalDcloudAdId, finalType);
                                    return;
                                }
                                JSONObject adpids = uniadConfig.optJSONObject("adpids");
                                if (adpids != null && adpids.length() > 0) {
                                    // The raw uniad text is persisted under both "uniad" and "cgk"
                                    // before the ad request starts. recreateSplash reads the
                                    // "uniad" key, so it finds nothing until some pull has stored
                                    // it.
                                    SP.setsBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "uniad", data.optString("uniad"));
                                    SP.setsBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "cgk", data.optString("uniad"));

                                    if (finalType.equals("draw_flow")) {
                                        requireDrawFlowAds(adpids.optJSONObject(finalDcloudAdId), pWebViewImpl, dataCallbackId, _adWidth, _adHeight, finalCount,finalDcloudAdId,finalType,extObj);
                                    } else {
                                        requireFlowAds(pWebViewImpl, dataCallbackId, finalDcloudAdId, finalCount, _adWidth,extObj,finalType);
                                    }
                                    // The back-to-front splash setup goes through runOnUiThread
                                    // whatever thread delivers this response, and only a
                                    // WebAppActivity gets it.
                                    Activity activity = pWebViewImpl.getActivity();
                                    if (activity instanceof WebAppActivity) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((WebAppActivity) activity).initBackToFrontSplashAd();
                                            }
                                        });
                                    }
                                } else {
                                    flowErrorCallBack(pWebViewImpl, dataCallbackId, "-5007", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), finalDcloudAdId, finalType);
                                }
                            } else {
                                flowErrorCallBack(pWebViewImpl, dataCallbackId, "-5007", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), finalDcloudAdId, finalType);
                            }
                        }

                        @Override
                        public void onError(String code, String errorMessage) {
                            // An errorMessage that parses as an integer is treated as an HTTP
                            // status: "404" becomes "http:404", while "timeout" passes unchanged.
                            // The code argument is not used, and the reported code is always
                            // -5007.
                            int tempCode = -1;
                            try {
                                tempCode = Integer.parseInt(errorMessage);
                            } catch (Exception e) {
                            }
                            flowErrorCallBack(pWebViewImpl, dataCallbackId, "-5007", tempCode == -1 ? errorMessage : "http:" + errorMessage, finalDcloudAdId, finalType);
                        }
                    });
                }
                break;
            // pArgs[1] is the AdFlowView uuid from createAdView, and pArgs[2] is the ad JSON
            // carrying its provider key. adProvider is null only when that JSON fails to parse; a
            // missing provider gives "", which finds no module.
            case "renderingBind":
            case "bind":
                String id = pArgs[1];
                JSONObject adObj = null;
                String adProvider = null;
                try {
                    adObj = new JSONObject(pArgs[2]);
                    adProvider = adObj.optString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adProvider != null) {
                    IADBaseModule adProviderObj = providerList.get(adProvider);
                    if (adProviderObj != null) {
                        IAdEntry adEntry = adProviderObj.findADs(adObj);
                        AdFlowView adFlowView = (AdFlowView) mNativeViews.get(id);
                        // An ad the provider no longer holds (e.g. released) binds nothing.
                        if (adFlowView != null && adEntry != null) {
                            // A child view is created on every bind, but only the first one is
                            // attached. Later binds keep the attached child and leave the new one
                            // unused.
                            IADFlowView childView = adProviderObj.createADFlowView(adFlowView, adEntry.getAdpid(), adEntry.getDcloudAdpid());
                            if (adFlowView.getChildView() == null) {
                                adFlowView.setChildView(childView);
                            }
                            // Only the exact strings "bind" and "renderingBind" reach this case,
                            // so the else branch always means renderingBind.
                            if (pActionName.equalsIgnoreCase("bind")) {
                                adFlowView.bind(adEntry);
                            } else {
                                adFlowView.renderingBind(adEntry);
                            }
                        }
                    }
                }
                break;
            case "destroy":
                String destroyId = pArgs[0];
                // The request stays registered without its loaded ad, so a later show answers
                // -5006 on its event callback.
                VideoAdRequest destroyRequest = videoAdRequests.get(destroyId);
                // An unknown id is ignored, and no callback is sent.
                if (destroyRequest != null) {
                    destroyRequest.destroy();
                }
                break;
            // The key list goes back both synchronously and through the pArgs[0] callback. Its
            // order follows HashMap iteration, not load order.
            case "getProviders":
                JSONArray providerArray = new JSONArray();
                for (Map.Entry<String, IADBaseModule> providerEntry : providerList.entrySet()) {
                    providerArray.put(providerEntry.getKey());
                }
                callBackId = JSUtil.OK;
                jsResultStr = JSUtil.wrapJsVar(providerArray);

                JSUtil.execCallback(pWebViewImpl, pArgs[0],
                        providerArray.toString(), callBackId, true, false);
                break;
            // pArgs[0] is the script id, pArgs[1] the options JSON and pArgs[2] the event callback
            // id stored on the request. "__type" picks the ad kind: "InterstitialAd",
            // "fullScreenVideo", or anything else, including "" when absent, for a rewarded ad.
            // type stays null only if the options fail to parse.
            case "RewardedVideoAd":
                String createId = pArgs[0];
                JSONObject options = null;
                type = null;
                JSONObject urlCallback = null;
                String pid = null;
                try {
                    options = new JSONObject(pArgs[1]);
                    type = options.optString("__type");
                    pid = options.getString("adpid");
                    // Once adpid has been read, urlCallback reaches the providers non-null.
                    // "video-muted" defaults to true, and "_ext_" becomes "" when "ext" is
                    // missing.
                    urlCallback = options.optJSONObject("urlCallback");
                    if (urlCallback == null) {
                        urlCallback = new JSONObject();
                    }
                    boolean videoMuted = options.optBoolean("videoMuted", true);
                    urlCallback.put("video-muted", videoMuted);
                    urlCallback.put("_ext_", options.optString("ext"));
                } catch (JSONException e) {
                }
                // Each loaded module contributes one ad object keyed by its AD_TAG, so modules
                // sharing a tag overwrite each other. Nothing is requested yet; load starts the
                // request.
                Map<String, IRewardModule> rewardMap = new HashMap<>();
                if (type != null) {
                    switch (type) {
                        case "InterstitialAd":
                            for (IADBaseModule adModule : providerList.values()) {
                                rewardMap.put(adModule.AD_TAG, adModule.getInterstitialAd(pid, urlCallback, pWebViewImpl.getActivity()));
                            }
                            break;
                        case "fullScreenVideo":
                            for (IADBaseModule adModule : providerList.values()) {
                                rewardMap.put(adModule.AD_TAG, adModule.getFullScreenVideoAd(pid, urlCallback, pWebViewImpl.getActivity()));
                            }
                            break;
                        default:
                            for (IADBaseModule adModule : providerList.values()) {
                                rewardMap.put(adModule.AD_TAG, adModule.getReward(pid, urlCallback, pWebViewImpl.getActivity()));
                            }
                            break;
                    }
                } else {
                    for (IADBaseModule adModule : providerList.values()) {
                        rewardMap.put(adModule.AD_TAG, adModule.getReward(pid, urlCallback, pWebViewImpl.getActivity()));
                    }
                }

                // Re-creating with an existing id replaces the earlier request in the map.
                videoAdRequests.put(createId, new VideoAdRequest(rewardMap, pid, pArgs[2], type, urlCallback));
                break;
            // pArgs[0] must name a request registered by RewardedVideoAd. Its stored adpid,
            // callback id and type drive every answer below, and all of them arrive as "error"
            // events on that callback.
            case "load":
                final String loadId = pArgs[0];
                VideoAdRequest loadRequest = videoAdRequests.get(loadId);
                final String dcloudAdpid = loadRequest.getDCloudId();
                final String loadCallbackId = loadRequest.getCallbackId();
                final String loadType = loadRequest.getType();
                // Emptiness is tested before the progress check, so a request without an adpid
                // answers -5001 even while loading.
                if (TextUtils.isEmpty(dcloudAdpid)) {
                    rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5001, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001), dcloudAdpid, loadType);
                    return null;
                }
                // While the request's isLoadFinished reports false, load answers -5009 and starts
                // nothing.
                if (!loadRequest.isLoadFinished()) {
                    rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5009, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5009), dcloudAdpid, loadType);
                    return null;
                }
                // With a cached config the adpid object is validated and requested at once. Both
                // the error and the started outcome return null, just as the break below does.
                JSONObject cachedUniadConfig = AdSplashUtil.getUniad();
                if (cachedUniadConfig != null && cachedUniadConfig.length() != 0) {
                    JSONObject adpids = cachedUniadConfig.optJSONObject(dcloudAdpid);
                    boolean loaded = requireRewardedAds(pWebViewImpl, loadId, dcloudAdpid, loadCallbackId, adpids, loadType);
                    if(loaded){
                        return null;
                    }
                } else {
                    // 请求第三方配置
                    ADHandler.pull(pWebViewImpl.getContext(), pWebViewImpl.obtainApp().obtainAppId(), false, mThirdConfigHosts, new ADHandler.ADReceiver(pWebViewImpl.getContext()), new IADReceiver() {
                        // Applies the same response checks and persistence as getAds, but answers
                        // through rewardCallbackMsg with integer codes and the request's type.
                        @Override
                        public void onReceiver(JSONObject response) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null && data.has("uniad")) {
                                JSONObject uniadConfig = data.optJSONObject("uniad");
                                if (uniadConfig == null || uniadConfig.length() <= 0) {
                                    rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5007, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), dcloudAdpid, loadType);
                                    return;
                                }
                                JSONObject adpids = uniadConfig.optJSONObject("adpids");
                                if (adpids != null && adpids.length() > 0) {
                                    SP.setsBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "uniad", data.optString("uniad"));
                                    SP.setsBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "cgk", data.optString("uniad"));
                                    requireRewardedAds(pWebViewImpl, loadId, dcloudAdpid, loadCallbackId, adpids.optJSONObject(dcloudAdpid), loadType);
                                    Activity activity = pWebViewImpl.getActivity();
                                    if (activity instanceof WebAppActivity) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((WebAppActivity) activity).initBackToFrontSplashAd();
                                            }
                                        });
                                    }
                                } else {
                                    rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5007, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), dcloudAdpid, loadType);
                                }
                            } else {
                                rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5007, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007), dcloudAdpid, loadType);
                            }
                        }
                        @Override
                        public void onError(String code, String errorMessage) {
                            // Mirrors getAds: a numeric errorMessage is sent as "http:" plus the
                            // number, always with code -5007.
                            int tempCode = -1;
                            try {
                                tempCode = Integer.parseInt(errorMessage);
                            } catch (Exception e) {
                            }
                            rewardCallbackMsg(pWebViewImpl, loadCallbackId, "error", -5007, tempCode == -1 ? errorMessage : "http:" + errorMessage, dcloudAdpid, loadType);
                        }
                    });
                }
                break;
            // getCurrentModule decides the outcome. A non-null module shows the ad; a null one
            // answers -5006 on the request's event callback.
            case "show":
                final String showId = pArgs[0];
                VideoAdRequest showRequest = videoAdRequests.get(showId);
                // An id that was never created has no event callback to answer on.
                if (showRequest == null) {
                    break;
                }
                IRewardModule currentModule = showRequest.getCurrentModule();
                if (currentModule != null) {
                    showRequest.show();
                } else {
                    rewardCallbackMsg(pWebViewImpl, showRequest.getCallbackId(), "error", -5006, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5006), showRequest.getDCloudId(), showRequest.getType());
                }
                break;
            // Synchronous: the request's provider, or "" for an unknown id, wrapped as a JS
            // string.
            case "getProvider":
                final String providerRequestId = pArgs[0];
                VideoAdRequest providerRequest = videoAdRequests.get(providerRequestId);
                String provider = "";
                if (providerRequest != null) {
                    provider = providerRequest.getProvider();
                }
                jsResultStr = JSUtil.wrapJsVar(provider, true);
                break;
            // pArgs[0] is the ad JSON naming its provider. An unknown provider or unparseable JSON
            // does nothing, and no callback is sent.
            case "releaseAdData":
                try {
                    JSONObject releaseObj = new JSONObject(pArgs[0]);
                    IADBaseModule releaseProvider = providerList.get(releaseObj.optString("provider"));
                    if (releaseProvider != null) {
                        releaseProvider.releaseAdData(releaseObj, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // pArgs[0] is stored raw under AdConfig/PersonalizedAdEnable, while modules receive
            // Boolean.parseBoolean of it. So "TRUE" enables and "yes" disables, yet both strings
            // are saved. An argument that PdrUtil.isEmpty accepts changes nothing.
            case "setPersonalizedAd":
                boolean isEnable = false;
                if (!PdrUtil.isEmpty(pArgs[0])) {
                    isEnable = Boolean.parseBoolean(pArgs[0]);
                    SP.setBundleData(pWebViewImpl.getContext(), "AdConfig", "PersonalizedAdEnable", pArgs[0]);
                    for (String key : providerList.keySet()) {
                        IADBaseModule adProviderObj = providerList.get(key);
                        if (adProviderObj != null) {
                            adProviderObj.setPersonalizedAd(isEnable, pWebViewImpl.getContext());
                        }
                    }
                }
                break;
            // Only "true" or "false", in any case, is accepted; anything else sends no callback.
            // The lowercased value is saved and applied to canBack2Front at once. The server's
            // "pap" answer, where 1 means enabled, then replaces it and is passed to
            // handleSplashAdEnable.
            case "setSplashAd":
                final String _adState = pArgs[0];
                final String _setSplashAdCallback = pArgs[1];
                if (_adState != null && (_adState.equalsIgnoreCase("true") || _adState.equalsIgnoreCase("false"))) {
                    SP.setsBundleData(pWebViewImpl.getContext(), "AdConfig", "SplashAdEnable", _adState.toLowerCase(Locale.ENGLISH));
                    canBack2Front = Boolean.parseBoolean(_adState);
                    ADHandler.setSplashAd(pWebViewImpl.getContext(), canBack2Front, new IADReceiver() {
                        @Override
                        public void onReceiver(JSONObject response) {
                            int state = response.optInt("pap");
                            boolean result = state == 1 ? true : false;
                            ADHandler.handleSplashAdEnable(pWebViewImpl.getContext(), result);
                            canBack2Front = result;
                            // The result is sent as a quoted string, for example
                            // {'result':'false'}, not as a boolean.
                            JSUtil.execCallback(pWebViewImpl, _setSplashAdCallback, "{'result':'" + result + "'}", JSUtil.OK, true, false);
                        }

                        @Override
                        public void onError(String code, String errorMessage) {
                            // A non-numeric error code is reported as -99.
                            int tempCode = -99;
                            try {
                                tempCode = Integer.parseInt(code);
                            } catch (Exception e) {
                            }
                            JSUtil.execCallback(pWebViewImpl, _setSplashAdCallback, DOMException.toJSON(tempCode, errorMessage), JSUtil.ERROR, true, false);
                        }
                    });
                }
                break;
            case "getSplashAd":
                jsResultStr = JSUtil.wrapJsVar("1".equals(ADHandler.papEnable(pWebViewImpl.getContext())));
                break;
            case "getPersonalizedAd":
                jsResultStr = JSUtil.wrapJsVar(AdUtils.isPersonalAdEnable(pWebViewImpl.getContext()));
                break;
            // pArgs[0] is a width in page units and must be a decimal integer, or parseInt throws.
            // The module measures in device pixels, and the result is scaled back and truncated:
            // width 300 at scale 2.5 asks for 750, and a height of 1001 comes back as 400.4, sent
            // as "400". With no matching module or entry, the result stays null.
            case "measureAdHeight":
                int width = Integer.parseInt(pArgs[0]);
                JSONObject adBind = null;
                String adPv = null;
                try {
                    adBind = new JSONObject(pArgs[1]);
                    adPv = adBind.optString("provider");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adBind != null) {
                    IADBaseModule adModule = providerList.get(adPv);
                    if (adModule != null) {
                        IAdEntry entry = adModule.findADs(adBind);
                        if (entry != null) {
                            float adhHeight = adModule.getTotalHeight(pWebViewImpl.getContext(), entry, (int)(width * pWebViewImpl.getScale()));
                            adhHeight = adhHeight / pWebViewImpl.getScale();
                            jsResultStr = JSUtil.wrapJsVar((int) adhHeight + "", true);
                        }
                    }
                }
                break;
            // ---------------------------以下为 uni-ad 方法----------------------
            case "createAdView":
                String sDcloudAdId =  pArgs[0];
                String sUuid =  pArgs[1];
                JSONObject jOptions;
                try {
                    jOptions = new JSONObject(pArgs[2]);
                }catch (JSONException e){
                    jOptions = new JSONObject();
                }
                String sType = "nativeView";
                if(pArgs.length > 3){
                    sType = pArgs[3];
                }
                if (!mNativeViews.containsKey(sUuid)) {
                    NativeView nv = null;
                    if (sType.equals("UniAdView")) {
                        try {
                            jOptions.put("height", "1000px");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        nv = new AdFlowView(pWebViewImpl.getContext(), pWebViewImpl, sUuid, sDcloudAdId, jOptions);
                    }
                    if (nv != null) {
                        // Registered in mNativeViews under nv.mUUID. The bind and listener actions
                        // look views up there by their uuid argument.
                        mNativeViews.put(nv.mUUID, nv);
                    }
                }
                break;
            // The listener actions below share one shape: pArgs[1] selects the AdFlowView, and the
            // whole pArgs array goes to it. An unknown uuid is ignored without a callback.
            case "setRenderingListener":
                sDcloudAdId =  pArgs[0];
                sUuid =  pArgs[1];
                AdFlowView adFlowView = (AdFlowView) mNativeViews.get(sUuid);
                if(adFlowView != null){
                    adFlowView.setRenderingListener(pWebViewImpl,pArgs);
                }
                break;
            case "setAdClickedListener":
                sUuid =  pArgs[1];
                adFlowView = (AdFlowView) mNativeViews.get(sUuid);
                if(adFlowView != null){
                    adFlowView.setClickedListener(pWebViewImpl, pArgs);
                }
                break;
            case "setDislikeListener":
                sDcloudAdId =  pArgs[0];
                sUuid =  pArgs[1];
                adFlowView = (AdFlowView) mNativeViews.get(sUuid);
                if(adFlowView != null){
                    adFlowView.setDislikeListener(pWebViewImpl,pArgs);
                }
                break;
            case "setDownloadListener":
                sDcloudAdId =  pArgs[0];
                sUuid =  pArgs[1];
                adFlowView = (AdFlowView) mNativeViews.get(sUuid);
                if(adFlowView != null){
                    adFlowView.setDownloadListener(pWebViewImpl,pArgs);
                }
                break;
            case "changeDownloadStatus":
                sDcloudAdId =  pArgs[0];
                sUuid =  pArgs[1];
                adFlowView = (AdFlowView) mNativeViews.get(sUuid);
                if(adFlowView != null){
                    adFlowView.changeDownloadStatus();
                }
                break;
            // pArgs[0] holds options with an adpid, and pArgs[1] is the callback. The config check
            // is asynchronous and ends in -5001 (no adpid), -5002 (adpid absent from the config,
            // id appended), -5003 (no "_psp_" or no "ks" config), -5004 (no "ks" in "_psp_" or no
            // "ks" module), or the provider's own result. Unparseable options send nothing.
            case "showContentPage":
                try {
                    JSONObject option = new JSONObject(pArgs[0]);
                    final String callback = pArgs[1];
                    // has() is checked first, so an absent key gives null rather than ""; both
                    // count as empty below.
                    final String adpid = option.has("adpid") ? option.optString("adpid"):null;
                    if (PdrUtil.isEmpty(adpid)){
                        JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(-5001,pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5001)), JSUtil.ERROR, true, false);
                        return null;
                    }
                    AdSplashHandler.getInstance().checkConfig(pWebViewImpl.getContext(), pWebViewImpl.obtainApp().obtainAppId(),
                            new AdSplashHandler.CheckConfigListener() {
                                @Override
                                public void onSuccess(JSONObject adConfig) {
                                    JSONObject json = adConfig.optJSONObject(adpid);
                                    if (json == null || json.length() <= 0) {
                                        JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(-5002,pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002)+adpid), JSUtil.ERROR, true, false);
                                        return;
                                    }
                                    String psp = json.optString("_psp_");
                                    if (TextUtils.isEmpty(psp)){
                                        JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(-5003,pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003)), JSUtil.ERROR, true, false);
                                        return;
                                    }
                                    // This is a substring test: any "_psp_" that contains "ks",
                                    // such as "a,ks", takes this branch.
                                    if (psp.contains("ks")){
                                        String ksConfig = json.optString("ks");
                                        if (PdrUtil.isEmpty(ksConfig)){
                                            JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(-5003,pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003)), JSUtil.ERROR, true, false);
                                            return;
                                        }
                                        if (providerList.containsKey("ks")){
                                            providerList.get("ks").showContentPageAds(
                                                    pWebViewImpl.getContext(),
                                                    adpid,
                                                    ksConfig,
                                                    pWebViewImpl.obtainApp().obtainAppId(),
                                                    option,
                                                    new IADBaseModule.ContentPageListener() {

                                                @Override
                                                public void success() {
                                                    JSUtil.execCallback(pWebViewImpl, callback, "", JSUtil.OK, false, false);
                                                }

                                                @Override
                                                public void fail(int code, String msg) {
                                                    // Formats, for example, code 1 and msg "x" as
                                                    // {code:1,message:'x'}.
                                                    String failStr = StringUtil.format("{code:%d,message:'%s'}",code,msg);
                                                    JSUtil.execCallback(pWebViewImpl, callback, failStr, JSUtil.ERROR, true, false);
                                                }
                                            });
                                        }else {
                                            JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(-5004,pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004)), JSUtil.ERROR, true, false);
                                        }

                                    }else {
                                        JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(-5004,pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004)), JSUtil.ERROR, true, false);

                                    }

                                }

                                @Override
                                public void onFail(int code, String msg, boolean connectFailed) {
                                    // Only a connection failure with code -5007 swaps in the
                                    // localized message; other failures keep the listener's text
                                    // and code.
                                    String errMsg = msg;
                                    if (connectFailed && code == -5007){
                                        errMsg = pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5007);
                                    }
                                    JSUtil.execCallback(pWebViewImpl, callback, DOMException.toJSON(code, errMsg), JSUtil.ERROR, true, false);
                                }
                            });
                } catch (JSONException e) {

                }
            break;
            default:
                jsResultStr = super.execute(pWebViewImpl, pActionName, pArgs);
                break;
        }
        return jsResultStr;
    }
    /**
     * Validates the config for one rewarded-type ad and starts the provider request. It returns
     * true exactly when an error callback was sent. It returns false when a request started, or
     * when no request exists for requestId.
     */
    private boolean requireRewardedAds(final IWebview pWebViewImpl, final String requestId, final String dcloudAdpid, String dataCallbackId, JSONObject adpids, final String type) {
        // Only a non-null, non-empty config object goes on; otherwise the answer is -5002 with the
        // adpid appended to the message.
        if (adpids != null && adpids.length() != 0) {
            String psp = null;
            if (adpids.has("_psp_")) {
                psp = adpids.optString("_psp_");
            }
            // A missing "_psp_" and an empty one both answer -5003.
            if (TextUtils.isEmpty(psp)) {
                rewardCallbackMsg(pWebViewImpl, dataCallbackId, "error", -5003, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdpid, type);
                return true;
            }

            // List.remove(Object) drops only the first match. A "_psp_" of "a,dcloud,,b,," splits
            // to [a, dcloud, "", b], because split discards trailing empties, then loses "" and
            // "dcloud", leaving [a, b].
            List<String> adOrder = new ArrayList<>(Arrays.asList(psp.split(",")));
            adOrder.remove("");
            adOrder.remove("dcloud");
            // Reordering by the "_w_" and "_m_" objects happens only when there is more than one
            // name; the false flag differs from the true passed for splash ordering.
            if (adOrder.size() > 1) {
                adOrder = AdSplashUtil.reorderList(adOrder, dcloudAdpid, adpids.optJSONObject("_w_"), adpids.optJSONObject("_m_"), false);
            }
            if (adOrder.isEmpty()) {
                rewardCallbackMsg(pWebViewImpl, dataCallbackId, "error", -5003, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdpid, type);
                return true;
            }

            // With no modules loaded this answers -5005, where both flow paths answer -5004.
            if (providerList.size() == 0) {
                rewardCallbackMsg(pWebViewImpl, dataCallbackId, "error", -5005, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5005), dcloudAdpid, type);
                return true;
            }
            // 实际项目宿主中引擎的广告模块和这里当前配置的广告商，可能会不一致，这里需要过滤下。
            boolean isSupport = false;
            // Passes when at least one ordered name has a loaded module. Unloaded names stay in
            // adOrder and are handed to the request as they are.
            for (int i = 0; i < adOrder.size(); i++) {
                if (providerList.size() > 0 && providerList.get(adOrder.get(i)) != null) {
                    isSupport = true;
                    break;
                }
            }
            if (!isSupport) {
                rewardCallbackMsg(pWebViewImpl, dataCallbackId, "error", -5004, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdpid, type);
                return true;
            }

            // A missing request sends no callback and yields false, the same as a started one. A
            // request whose provider map is empty, meaning no module existed when RewardedVideoAd
            // ran, answers -5004.
            VideoAdRequest video = videoAdRequests.get(requestId);
            if (video != null) {
                if(video.getVideoAds() == null || video.getVideoAds().size() == 0){
                    rewardCallbackMsg(pWebViewImpl, dataCallbackId, "error", -5004, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdpid, type);
                    return true;
                }
                // Order, app id and activity are set before request() is called, and request()
                // also receives this manager.
                video.setOrderList(adOrder);
                video.setAppid(pWebViewImpl.obtainApp().obtainAppId());
                video.setActivity(pWebViewImpl.getActivity());
                video.request(adpids, pWebViewImpl,AdFlowMgr.this);
            }
        } else {
            rewardCallbackMsg(pWebViewImpl, dataCallbackId, "error", -5002, pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002) + dcloudAdpid, dcloudAdpid, type);
            return true;
        }
        return false;
    }

    /**
     * Serves native-side actions, where arg is an Object[] whose layout depends on the action.
     * Gated actions return null with no effect. Handled actions also return null, except
     * getDrawAd, and unknown ones go to NativeBitmapMgr.
     */
    @Override
    public Object doForFeature(String action, Object arg) {
        Object result = null;
        switch (action) {
            // params[0] is the app id and params[1] the Activity. Each gate returns null silently:
            // splash disabled, canBack2Front false, no activity handler, or no stored uniad text.
            // Stored text that fails to parse also ends with null, via break.
            case "recreateSplash":
                Object[] params = (Object[]) arg;
                Activity activity = (Activity) params[1];
                String appid = (String) (params[0]);
                if (!ADHandler.SplashAdIsEnable(activity)) {
                    return null;
                }
                if (!canBack2Front) {
                    return null;
                }
                if (DCloudAdapterUtil.getIActivityHandler(activity) == null) {
                    return null;
                }
                // Reads the text that the pull receivers in execute persisted.
                String initCGKJSON = SP.getsBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "uniad");
                if (PdrUtil.isEmpty(initCGKJSON)) {
                    return null;
                }
                JSONObject initCGK = null;
                try {
                    initCGK = new JSONObject(initCGKJSON);
                } catch (JSONException e) {
                    break;
                }
                JSONObject frSplashProviderJson = null;
                // "frsplash" wins when present, and "splash" is the fallback. A key whose value is
                // not an object yields null and stops here.
                if (initCGK.has("frsplash")) {
                    frSplashProviderJson = initCGK.optJSONObject("frsplash");
                }else if (initCGK.has("splash")) {
                    frSplashProviderJson = initCGK.optJSONObject("splash");
                }
                if (frSplashProviderJson == null) {
                    return null;
                }
                String psp = null;
                String adPid = null;
                if (frSplashProviderJson.has("_psp_")) {
                    psp = frSplashProviderJson.optString("_psp_");
                }
                // "_adpid_" feeds reorderList and the "adid" of config-built handlers; it may stay
                // null.
                if (frSplashProviderJson.has("_adpid_")) {
                    adPid = frSplashProviderJson.optString("_adpid_");
                }
                List<String> adOrder = null;
                // Without "_psp_" the default order from AdSplashUtil.getAdOrder is used. Unlike
                // the flow paths, "dcloud" stays in the list, and reordering passes true.
                if (TextUtils.isEmpty(psp)) {
                    adOrder = AdSplashUtil.getAdOrder();
                } else {
                    adOrder = new ArrayList<>(Arrays.asList(psp.split(",")));
                }
                adOrder.remove("");
                if (adOrder.isEmpty()) {
                    return null;
                }
                if (adOrder.size() > 1) {
                    adOrder = AdSplashUtil.reorderList(adOrder, adPid,frSplashProviderJson.optJSONObject("_w_"),frSplashProviderJson.optJSONObject("_m_"),true);
                }
                LinkedList<ADBaseHandler> adBaseLists = new LinkedList<>();
                // A "dcloud" name gets a module created on demand, and that module is added to
                // providerList for good.
                if(adOrder.contains("dcloud") && !providerList.containsKey("dcloud")){
                    providerList.put("dcloud", new ADDcloudModule());
                }
                JSONObject spConfig = initCGK.optJSONObject("sp");
                // Each name yields at most one handler: a loaded module's pullSplash, or else a
                // CommonSplashHandler built from sp.<name>.splash. That object gets "did" set to
                // the app id and "adid" to "_adpid_", and the entry's "er" and "ec" strings go
                // along. Names with neither source are skipped, and a handler that fails to build
                // is dropped.
                for (String providerName : adOrder) {
                    IADBaseModule adProvider = providerList.get(providerName);
                    if (adProvider != null) {
                        ADBaseHandler frSplashAdHandler = adProvider.pullSplash();
                        adBaseLists.add(frSplashAdHandler);
                    }else if(spConfig != null && spConfig.has(providerName)){
                        JSONObject extendConfig = spConfig.optJSONObject(providerName);
                        if(extendConfig != null ){
                            JSONObject sp = extendConfig.optJSONObject("splash");
                            if(sp != null){
                                try {
                                    sp.put("did", appid);
                                    sp.put("adid",adPid);
                                    ADBaseHandler adBaseHandler = new CommonSplashHandler(sp.toString(), providerName, extendConfig.optString("er"), extendConfig.optString("ec"));
                                    adBaseLists.add(adBaseHandler);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
                // The handler list keeps adOrder's order and may be empty; the splash config goes
                // along as the last argument.
                SplashAdManager.getInstance().pullSplash("1", appid, activity, adBaseLists, 2, frSplashProviderJson);
                break;
            // Skipped while canBack2Front is false; otherwise shows whatever SplashAdManager
            // holds.
            case "showSplash":
                if (!canBack2Front) {
                    return null;
                }
                SplashAdManager.getInstance().showSplash();
                break;
            // Returns the draw ad data for params[1], the uuid. It returns null until a draw_flow
            // request has passed validation.
            case "getDrawAd":
                if (drawAd == null) {
                    return null;
                }
                Object[] drawAdParams = (Object[]) arg;
                String uuid = (String) drawAdParams[1];
                return drawAd.getAdData(uuid);
            case "createAdView":
                break;
            // Only one interstitial runs at a time: a call while one is showing does nothing.
            // params[1] is the Activity, params[3] the ad id, and params[4] a timeout cast to int,
            // so it must hold an Integer. show() is called right after request() on the same new
            // handler.
            case "showInters":
                if (AdSplashUtil.isShowingInterstitialAd()) {
                    return null;
                }
                Object[] intersParams = (Object[]) arg;
                Activity pActivity = (Activity) intersParams[1];
                String sIntersAdid = (String) intersParams[3];
                int timeout = (int) intersParams[4];
                InterstitialSplashAd intersProviderHandler = new InterstitialSplashAd(pActivity);
                intersProviderHandler.setTimeout(timeout);
                intersProviderHandler.request(sIntersAdid);
                intersProviderHandler.show();
                break;
            default:
                result = super.doForFeature(action, arg);
                break;
        }
        return result;
    }

    /**
     * Before the superclass removes the view, each module clears its ad data for an AdFlowView;
     * other view types skip that step. The method is synchronized on the manager.
     */
    @Override
    public synchronized void destroyNativeView(NativeView pView) {
        for (IADBaseModule adProvider : providerList.values()) {
            if (adProvider != null && pView instanceof AdFlowView) {
                adProvider.cleanAdData(pView);
            }
        }
        super.destroyNativeView(pView);
    }

    /**
     * Resolves the adpid's config through AdSplashUtil.getAdpId and builds an ordered provider
     * list. It hands that list, with count, template type, width and ext, to FlowAdQueue, then
     * answers the getAds callback with {"ads": [...]} or an error. Errors here pass type "", so
     * they are reported under the "f" tag whatever finalType holds.
     */
    public void requireFlowAds(final IWebview pWebViewImpl, final String getadCallbackId, final String dcloudAdPid, int count, String adWidth, JSONObject ext,String finalType) {
        String adpidJSONStr = AdSplashUtil.getAdpId(pWebViewImpl.obtainApp(), dcloudAdPid);
        JSONObject json = null;
        // Any parse failure, including a missing config string, counts as no config and answers
        // -5002 with the adpid appended.
        try {
            json = new JSONObject(adpidJSONStr);
        } catch (Exception e) {
            json = null;
        }
        if (json == null) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5002", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002) + dcloudAdPid,
                    dcloudAdPid,"") ;
            return;
        }
        String psp = null;
        if (json.has("_psp_")) {
            psp = json.optString("_psp_");
        }
        if (TextUtils.isEmpty(psp)) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5003", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdPid,"") ;
            return;
        }

        List<String> adOrder = new ArrayList<>(Arrays.asList(psp.split(",")));
        adOrder.remove("");
        adOrder.remove("dcloud");
        if (adOrder.size() > 1) {
            adOrder = AdSplashUtil.reorderList(adOrder, dcloudAdPid, json.optJSONObject("_w_"),json.optJSONObject("_m_"),false);
        }
        boolean isSupport = false;
        for (int i = 0; i < adOrder.size(); i++) {
            if (providerList.size() > 0 && providerList.get(adOrder.get(i)) != null) {
                isSupport = true;
                break;
            }
        }
        if (!isSupport) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5004", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdPid,"") ;
            return;
        }

        // Android 8.0以上，判断多广告源，以及Android 8.0以上获取设备信息需要额外权限的特殊情况
        if (PermissionUtil.isEMUIRom(pWebViewImpl.getActivity()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && adOrder.size() > 1 && "csj".equals(adOrder.get(0)) && providerList.size() > 1
                && PermissionUtil.checkSelfPermission(pWebViewImpl.getActivity(), "android.permission.READ_PHONE_STATE", pWebViewImpl.obtainApp().obtainAppName()) == PackageManager.PERMISSION_DENIED) {
            Collections.shuffle(adOrder);
            if ("csj".equals(adOrder.get(0))) {
                count = 1;
            }
        }

        if (adOrder.isEmpty()) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5003", pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), dcloudAdPid,"") ;
            return;
        }

        if (providerList.size() == 0) {
            flowErrorCallBack(pWebViewImpl, getadCallbackId, "-5004",  pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), dcloudAdPid,"") ;
            return;
        }
        // "_type_" must be "template" or "custom"; an empty value or any other, such as "video",
        // becomes "template".
        String type = json.optString("_type_");
        if(TextUtils.isEmpty(type) || (!type.equals("template") && !type.equals("custom"))){
            type = "template" ;
        }
        // Built in adOrder's order. A name without a loaded module adds a null entry, so positions
        // match adOrder.
        List<IADBaseModule> list = new ArrayList<>();
        for (String key : adOrder) {
            list.add(providerList.get(key));
        }
        FlowAdQueue.loadAds(list, json, pWebViewImpl, dcloudAdPid, count,type,adWidth,ext, new ADsRequestResultListener() {
            @Override
            public void success(JSONArray ad, String msg) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ads", ad);
                } catch (JSONException e) {

                }
                JSUtil.execCallback(pWebViewImpl, getadCallbackId, obj, JSUtil.OK, false);
            }

            @Override
            public void fail(JSONObject errorObj, String errorMessage) {
                // Failure reports -5005 with the loader's message appended after a space.
                flowErrorCallBack(pWebViewImpl, getadCallbackId, String.valueOf(-5005), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5005) + " " + errorObj.optString("message"),dcloudAdPid,"") ;
            }
        });
    }


    /**
     * Validates the adpid config object passed in and orders its providers. It then asks the
     * shared DrawAdRequest for count draw ads sized in device pixels, and answers the callback
     * with {"ads": [...]} or an error tagged with finalType.
     */
    public void requireDrawFlowAds(JSONObject json, final IWebview pWebViewImpl, final String drawadCallbackId, String adWidth, String adHeight, int count,String drawDAdId,String finalType,JSONObject ext) {

        if (json == null || json.length() <= 0) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5002), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5002) + drawDAdId,
                    drawDAdId, finalType) ;
            return;
        }
        String psp = null;
        if (json.has("_psp_")) {
            psp = json.optString("_psp_");
        }
        if (TextUtils.isEmpty(psp)) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5003), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), drawDAdId, finalType) ;
            return;
        }

        List<String> adOrder = new ArrayList<>(Arrays.asList(psp.split(",")));
        adOrder.remove("");
        adOrder.remove("dcloud");
        if (adOrder.size() > 1) {
            adOrder = AdSplashUtil.reorderList(adOrder, drawDAdId, json.optJSONObject("_w_"),json.optJSONObject("_m_"),false);
        }

        if (adOrder.isEmpty()) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5003), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5003), drawDAdId, finalType) ;
            return;
        }

        if (providerList.size() == 0) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5004), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), drawDAdId, finalType) ;
            return;
        }
        // 实际项目宿主中引擎的广告模块和这里当前配置的广告商，可能会不一致，这里需要过滤下。
        boolean isSupport = false;
        for (int i = 0; i < adOrder.size(); i++) {
            if (providerList.size() > 0 && providerList.get(adOrder.get(i)) != null) {
                isSupport = true;
                break;
            }
        }
        adOrder.containsAll(providerList.keySet());
        if (!isSupport) {
            flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5004), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5004), drawDAdId, finalType) ;
            return;
        }
        // This one DrawAdRequest serves every later draw request and getDrawAd.
        if (drawAd == null) {
            drawAd = new DrawAdRequest();
        }

        List<IADBaseModule> list = new ArrayList<>();
        for (String key : adOrder) {
            list.add(providerList.get(key));
        }
        IApp pApp = pWebViewImpl.obtainApp();
        // Width is converted against pApp.getInt(0) and height against pApp.getInt(2), each scaled
        // by the webview's scale.
        int w = PdrUtil.convertToScreenInt(adWidth, pApp.getInt(0), pApp.getInt(0), pWebViewImpl.getScale());
        int h = PdrUtil.convertToScreenInt(adHeight, pApp.getInt(2), pApp.getInt(2), pWebViewImpl.getScale());
        // Success and failure mirror requireFlowAds, but errors carry finalType, so a draw_flow
        // request is reported under "df".
        drawAd.loadDrawAds(list, json, pWebViewImpl, drawDAdId, count, w, h,ext, new ADsRequestResultListener() {
            @Override
            public void success(JSONArray ad, String msg) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("ads", ad);
                } catch (JSONException e) {
                }
                JSUtil.execCallback(pWebViewImpl, drawadCallbackId, obj, JSUtil.OK, false);
            }

            @Override
            public void fail(JSONObject errorObj, String errorMessage) {
                flowErrorCallBack(pWebViewImpl, drawadCallbackId, String.valueOf(-5005), pWebViewImpl.getContext().getString(R.string.dcloud_ad_error_message_5005) + " " + errorObj.optString("message"),drawDAdId,finalType) ;
            }
        });
    }

    /**
     * Sends one event to a rewarded-type callback as a single-quoted JS object. isEnded carries
     * the error code for "error" and the end flag for "close": 1 gives
     * {'evt':'close','args':{'isEnded':true}}, and any other value gives false. "verify" inserts
     * message raw as args, so it must already be JSON text. Unknown events send nothing.
     */
    protected void rewardCallbackMsg(IWebview pWebViewImpl, String callbackId, String evt, int isEnded, String message,String adpid, final String type) {

        if ("error".equals(evt)) {
            // The message is embedded between single quotes, its backslashes and quotes escaped.
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{'code':" + isEnded + ",'message':'" + String.valueOf(message).replace("\\", "\\\\").replace("'", "\\'") + "'}}", JSUtil.OK, true, true);
            // Outside one fixed package name, each distinct code is reported only once per manager
            // on a ThreadPool task. It is tagged "fs" for fullScreenVideo, "i" for InterstitialAd
            // and "r" otherwise.
            if(!pWebViewImpl.getContext().getPackageName().equals("io.dcloud.HBuilder")){
                if(!codes.contains(isEnded)){
                    codes.add(isEnded);
                    final int code = isEnded;
                    ThreadPool.self().addThreadTask( new Runnable() {
                        @Override
                        public void run() {
                            String adtype = "r";
                            switch (type){
                                case "fullScreenVideo":
                                    adtype = "fs";
                                    break;
                                case "InterstitialAd":
                                    adtype = "i";
                                    break;
                            }
                            TestUtil.PointTime.pre(adpid,String.valueOf(code),message,adtype);
                        }
                    });
                }
            }

        } else if ("load".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{}}", JSUtil.OK, true, true);
        } else if ("close".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{'isEnded':" + (isEnded == 1) + "}}", JSUtil.OK, true, true);
        } else if ("verify".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':" + message + "}", JSUtil.OK, true, true);
        } else if ("adClicked".equals(evt)) {
            JSUtil.execCallback(pWebViewImpl, callbackId, "{'evt':'" + evt + "','args':{}}", JSUtil.OK, true, true);
        }
    }
    // 保存uniad统计过的错误码
    private void flowErrorCallBack(IWebview webview,String callBackId,String code,String message,String adpid,String type){
        // Always sends the error callback. Outside the same fixed package name, it then reports
        // each code string once per manager, tagged "df" for draw_flow and "f" otherwise.
        JSUtil.execCallback(webview, callBackId, DOMException.toJSON(code, message), JSUtil.ERROR, true, false);
        if(!webview.getContext().getPackageName().equals("io.dcloud.HBuilder")){
            if(!flowCodes.contains(code)){
                flowCodes.add(code);
                ThreadPool.self().addThreadTask( new Runnable() {
                    @Override
                    public void run() {
                        // Every caller in this class passes a non-null type, so equals is safe to
                        // call on it here.
                        TestUtil.PointTime.pre(adpid,code,message,type.equals("draw_flow") ? "df" : "f");
                    }
                });
            }
        }

    }
}
