/*
 * Requests feed ads by trying provider modules one at a time until one succeeds. loadAds builds a
 * DrawWrapper holding the non-null modules. DrawWrapper.getAds takes the head of its queue and
 * asks that module for ads with the module's own ad id; on failure it calls itself again for the
 * next module. Failures add to a text summary and a JSON array held by the wrapper. When a module
 * succeeds or the queue runs dry, the caller's listener is told once and, if adpid asks for it,
 * the collected results are reported on a background thread.
 */
package io.dcloud.feature.ad;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.api.ADsRequestResultListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowAdQueue {


    /**
     * Each call gets a fresh DrawWrapper, so error state never carries over between loads. The
     * wrapping listener forwards the ads or the error object but replaces the message with an
     * empty string.
     */
    public static void loadAds(List<IADBaseModule> moduleList, JSONObject adpid, IWebview pWebViewImpl, String dCloudId, int count, String type, String adWidth, JSONObject urlCallback, ADsRequestResultListener listener){
        DrawWrapper request = new DrawWrapper();
        request.setModules(moduleList);
        request.getAds(adpid, pWebViewImpl, dCloudId,  count, type, adWidth, urlCallback, new ADsRequestResultListener() {
            @Override
            public void success(JSONArray adArr, String msg) {

                listener.success(adArr, "");
            }

            @Override
            public void fail(JSONObject result, String msg) {
                listener.fail(result, "");
            }
        });
    }

    /**
     * Holds the per-request queue and error state. getAds must follow setModules, because it
     * consumes modules from the front and treats an empty queue as every provider having failed.
     */
    private static class DrawWrapper {
        private LinkedList<IADBaseModule> modules = new LinkedList<>();
        private StringBuilder errorMsg = new StringBuilder();
        private JSONArray errorJson = new JSONArray();
        public void setModules(List<IADBaseModule> moduleList){
            // Null entries are dropped here, so getAds can use each queued module without checks.
            for(IADBaseModule module : moduleList){
                if(module != null) {
                    modules.add(module);
                }
            }
        }

        public void getAds(final JSONObject adpid, IWebview pWebViewImpl, String dCloudId, final int count, final String type, final String adWidth,final JSONObject urlCallback, ADsRequestResultListener listener){

            if(modules.size() > 0) {

                IADBaseModule module = modules.removeFirst();

                // AD_TAG names the key in adpid that holds this provider's own ad id; the shared
                // dCloudId goes along as the second id.
                String prodiver = module.AD_TAG;

                module.getADs(pWebViewImpl.getActivity(), adpid.optString(prodiver), dCloudId, count, type, adWidth, urlCallback, new ADsRequestResultListener() {
                    @Override
                    public void success(JSONArray adArr, String msg) {
                        // The winning module's result joins the failures recorded before it, so a
                        // report lists every attempt in order.
                        errorJson.put(this.getResult());
                        listener.success(adArr, msg);
                        // Reporting happens only when adpid has _sr_ equal to "1"; ext from
                        // urlCallback is added only when it is non-empty.
                        if(adpid.optString("_sr_").equals("1") && errorJson.length() > 0) {
                            HashMap<String, Object> resultData = new HashMap<String, Object>();
                            resultData.put("type", adpid.optString("_type_"));
                            resultData.put("adpid", dCloudId);
                            resultData.put("ord", 1);
                            resultData.put("rsp", errorJson);
                            String ext = urlCallback.optString("ext");
                            if(!PdrUtil.isEmpty(ext)){
                                resultData.put("ext",ext);
                            }
                            commitData(pWebViewImpl, dCloudId, resultData);
                        }
                    }

                    @Override
                    public void fail(JSONObject errorObj, String msg) {
                        //记录错误信息，用于上报
                        if(errorObj.length() >0 && !errorObj.optString("code").equals("-9999")){
                            errorMsg.append(msg).append(":").append(errorObj.optString("code")).append(",");
                            errorJson.put(this.getResult());
                        }
                        //继续请求下一个
                        getAds(adpid, pWebViewImpl, dCloudId, count, type, adWidth, urlCallback, listener);
                    }
                });
            }else{
                // Queue empty: the caller gets a single fail whose message is the joined summary,
                // which is empty when no failure was recorded.
                JSONObject failData = new JSONObject();
                try {
                    failData.put("message", errorMsg.toString());
                }catch ( JSONException e){}
                listener.fail(failData, "");
                //上报数据
                if(adpid.optString("_sr_").equals("1") && errorJson.length() > 0) {
                    HashMap<String, Object> resultData = new HashMap<String, Object>();
                    resultData.put("type", adpid.optString("_type_"));
                    resultData.put("adpid", dCloudId);
                    resultData.put("ord", 1);
                    resultData.put("rsp", errorJson);
                    String ext = urlCallback.optString("ext");
                    if(!PdrUtil.isEmpty(ext)){
                        resultData.put("ext",ext);
                    }
                    commitData(pWebViewImpl, dCloudId, resultData);
                }
            }
        }


        /**
         * Runs the report on the thread pool. The app id falls back to BaseInfo.sDefaultBootApp
         * when the webview has no app, and the ad id is read from the SP bundle.
         */
        public void commitData(final IWebview pwebview, final String adpid, final HashMap<String, Object> resultData){
            ThreadPool.self().addThreadTask(new Runnable() {
                @Override
                public void run() {
                    IApp iApp = pwebview.obtainApp();
                    String appid = iApp != null ? iApp.obtainAppId() : BaseInfo.sDefaultBootApp;
                    TestUtil.PointTime.commitRatio(pwebview.getActivity(), appid, SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid"), 60, adpid, resultData);
                }
            });
        }
    }
}
