/*
 * Loads a reward-style video ad by walking an ordered list of provider modules, then shows or
 * destroys the one that loaded. setOrderList fills the queue from the videoAds map. request takes
 * the head of the queue, loads it, and on a non-final error calls itself for the next module.
 * Outcomes go to an AdFlowMgr as callback messages, to a VideoAdLoadListener, or to both,
 * whichever is non-null. isLoadEnd, currentModule and the error summary are shared across these
 * calls, and a new walk needs setOrderList first because request consumes the queue.
 */
package io.dcloud.feature.ad;

import android.app.Activity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAdRequest {
    /**
     * setOrderList only picks modules out of this map by provider name.
     */
    private Map<String, IRewardModule> videoAds;
    private LinkedList<IRewardModule> modules = new LinkedList<>();

    private IRewardModule currentModule;

    private String dCloudId;
    private String callbackId;
    private String type;
    private String errorMsg = "";

    /**
     * False from the start of request until a provider loads or the queue runs out; a final error
     * leaves it as it was.
     */
    private boolean isLoadEnd = true;
    private JSONArray errorJson = new JSONArray();
    private JSONObject urlCallback;
    private String appid;

    private Activity activity;
    public VideoAdRequest(Map<String, IRewardModule> videoAds, String dCloudId, String callbackId, String type, JSONObject urlCallback) {
        this.videoAds = videoAds;
        this.dCloudId = dCloudId;
        this.callbackId = callbackId;
        this.type = type;
        this.urlCallback = urlCallback;
    }

    /**
     * Clears the error state and the providers left from an earlier load, so each load walks the
     * given order. Unknown names are skipped, and a false return means no provider matched.
     */
    public boolean setOrderList(List<String> qeue) {
        errorJson = new JSONArray();
        errorMsg = "";
        modules.clear();
        // A name listed twice queues its module twice.
        for (String providerName : qeue) {

            IRewardModule module = videoAds.get(providerName);

            if (module != null) {
                modules.add(module);
            }

        }
        return modules.size() > 0;
    }



    public interface VideoAdLoadListener {
        void success();
        void fail();
        void close();
        void showError();
    }


    public void request(JSONObject adpid, IWebview pWebViewImpl, AdFlowMgr mgr) {
        request(adpid, pWebViewImpl, mgr,null);
    }

    /**
     * Listener-only form: with mgr null no callback messages are sent, and reporting still works
     * because commitData uses the stored activity, not the webview.
     */
    public void request(JSONObject adpid, VideoAdLoadListener listener) {
        request(adpid, null, null,listener);
    }

    public void request(final JSONObject adpid, final IWebview pWebViewImpl, final AdFlowMgr mgr, final VideoAdLoadListener listener) {
        // Cleared for the whole walk; only a load or an empty queue sets it back to true.
        isLoadEnd = false;
        if (modules.size() > 0) {
            final IRewardModule module = modules.removeFirst();

            String prodiver = module.AD_TAG;
            module.loadReward(adpid.optString(prodiver), dCloudId, adpid,  new IADBaseModule.RewardResultListener() {
                @Override
                public void load() {
                    isLoadEnd = true;
                    // Recording the module here lets show and getProvider act on the provider that
                    // actually loaded.
                    currentModule = module;
                    if (mgr != null) {
                        mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "load", 0, null, null, type);
                    }


                    if(listener != null){
                        listener.success();
                    }
                    // Success clears the text summary but keeps the JSON array, so the report
                    // carries the earlier failures plus this result.
                    errorMsg = "";
                    errorJson.put(module.getResult());
                    if(adpid.optString("_sr_").equals("1") && errorJson.length() > 0) {
                        HashMap<String, Object> resultData = new HashMap<String, Object>();
                        resultData.put("type", adpid.optString("_type_"));
                        resultData.put("adpid", dCloudId);
                        resultData.put("ord", 1);
                        resultData.put("rsp", errorJson);
                        // Read from urlCallback under _ext_ and added only when non-empty.
                        String ext = urlCallback.optString("_ext_");
                        if(!PdrUtil.isEmpty(ext)){
                            resultData.put("ext",ext);
                        }
                        commitData(pWebViewImpl, dCloudId, resultData);
                    }
                }

                @Override
                public void close(boolean reward) {
                    if (mgr != null) {
                        mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "close", reward ? 1 : 0, null, null, type);
                    }

                    if(listener != null){
                        listener.close();
                    }
                }

                @Override
                public void verify(String data) {
                    if (mgr != null) {
                        mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "verify", 0, data, null, type);
                    }
                }

                @Override
                public void error(int code, String msg,boolean isFinal) {
                    // Only a final error reaches mgr: -9999 maps to -5006, -9998 maps to -5008,
                    // and any other code maps to -5100 with the provider and raw code in the
                    // message.
                    if (isFinal && mgr != null) {
                        if (code == -9999) {
                            mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5006, msg, dCloudId, type);
                        } else if (code == -9998) {
                            mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5008, msg, dCloudId, type);
                        }else {
                            mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5100, "其他错误，聚合广告商内部错误 " + prodiver + ":" + code, dCloudId, type);
                        }
                    }
                    //最终错误通过Listener.showError通知
                    if(listener != null && isFinal){
                        listener.showError();
                    }
                    // Codes -9999 and -9998 are not recorded. Otherwise the provider and code are
                    // appended: for provider "xx", code 6000 and msg "m" that is "xx:6000(m),",
                    // while provider "bd" gets its msg in place of the code.
                    if(code != -9999 && code != -9998){
                        errorMsg += prodiver;
                        String retCod = String.valueOf(code);
                        if(code == 6000){
                            retCod += "(" + (PdrUtil.isEmpty(msg)? "" :msg) +")";
                        }
                        errorMsg += ":" + (prodiver.equals("bd") ? msg : retCod) + ",";
                        errorJson.put(module.getResult());
                    }
                    // A non-final error moves on to the next queued module; a final one ends the
                    // walk here even if modules remain.
                    if (!isFinal) {
                        request(adpid, pWebViewImpl, mgr, listener);
                    }
                }

                @Override
                public void click() {
                    if (mgr != null) {
                        mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "adClicked", 0, null, null, type);
                    }

                }
            });
        }else{
            // Queue empty: every tried provider failed, so mgr gets -5005 with the joined summary,
            // and the listener gets fail rather than showError.
            isLoadEnd = true;
            if (mgr != null) {
                mgr.rewardCallbackMsg(pWebViewImpl, callbackId, "error", -5005, "广告加载失败，请稍后重试 " + errorMsg, dCloudId, type);
            }
            //所有渠道均加载失败，使用Listener.fail通知
            if(listener != null){
                listener.fail();
            }
            errorMsg = "";
            //上报数据
            if(adpid.optString("_sr_").equals("1") && errorJson.length() > 0) {
                HashMap<String, Object> resultData = new HashMap<String, Object>();
                resultData.put("type", adpid.optString("_type_"));
                resultData.put("adpid", dCloudId);
                resultData.put("ord", 1);
                resultData.put("rsp", errorJson);
                String ext = urlCallback.optString("_ext_");
                if(!PdrUtil.isEmpty(ext)){
                    resultData.put("ext",ext);
                }
                commitData(pWebViewImpl, dCloudId, resultData);
            }
        }
    }


    public boolean isLoadFinished() {
        return isLoadEnd;
    }

    public IRewardModule getCurrentModule(){
        return currentModule;
    }

    public String getDCloudId() {
        return dCloudId;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * Does nothing unless a provider has loaded since the last destroy.
     */
    public void show() {
        if (currentModule != null) {
            currentModule.showReward();
        }
    }
    public void setAppid(String appid){
        this.appid = appid;
    }
    public void setActivity(Activity mActivity) {
        this.activity = mActivity;
    }

    public String getProvider() {
        return currentModule == null? "" : currentModule.AD_TAG;
    }

    public Map<String, IRewardModule> getVideoAds() {
        return this.videoAds;
    }

    /**
     * Clearing currentModule makes show do nothing and getProvider return an empty string until
     * the next load.
     */
    public void destroy() {
        if (currentModule != null) {
            currentModule.destroyReward();
        }
        currentModule = null;
    }


    public String getType() {
        return this.type;
    }




    /**
     * Runs on the thread pool using the stored activity, not the webview. A missing appid is
     * replaced by BaseInfo.sDefaultBootApp and kept in the field for later reports.
     */
    public void commitData(final IWebview pwebview,final String adpid, final HashMap<String, Object> resultData){
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
               if(PdrUtil.isEmpty(appid)){
                   appid = BaseInfo.sDefaultBootApp;
               }
                TestUtil.PointTime.commitRatio(activity, appid, SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid"), 60, adpid, resultData);
            }
        });
    }
}
