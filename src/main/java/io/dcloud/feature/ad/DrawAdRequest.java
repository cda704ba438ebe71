/*
 * Loads draw ads by trying a list of ad modules in turn until one succeeds. Entries from each
 * success are kept so they can later be looked up by id. DrawWrapper holds the modules still to
 * try and the failures collected so far. Each failure moves on to the next module, and running out
 * of modules reports one combined error. When the config's _sr_ is "1", the results collected per
 * module are also submitted on a background thread.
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
import io.dcloud.feature.ad.api.DrawAdResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawAdRequest {

    /**
     * Holds the entries from every successful load on this request object; nothing here removes
     * them.
     */
    private List<IAdEntry> drawAds = new ArrayList<>();

    public void loadDrawAds(List<IADBaseModule> modulesArray, JSONObject adpids, IWebview webview, String dcloudId, int count, int width, int height, JSONObject ext, ADsRequestResultListener listener) {
        // A new wrapper for each call, so every load starts with the full module list and empty
        // error state.
        DrawWrapper wrapper = new DrawWrapper();
        wrapper.setModules(modulesArray);
        wrapper.loadDrawAds(adpids, webview, dcloudId, count, width, height, ext, new DrawAdResultListener() {
            @Override
            public void success(List<IAdEntry> adList, JSONArray jsonArray, String tag) {
                drawAds.addAll(adList);
                listener.success(jsonArray, "");
            }

            @Override
            public void fail(String errorMessage, String tag) {
                try {
                    // The wrapper's failure text is a JSON string; if it does not parse, an empty
                    // object is sent instead.
                    listener.fail(new JSONObject(errorMessage), "");
                } catch (JSONException e) {
                    listener.fail(new JSONObject(), "");
                }
            }
        });
    }

    public Object getAdData(String id) {
        for (IAdEntry adEntry : drawAds) {
            // Ids are compared as strings, so a numeric id 42 matches "42". The first match wins,
            // and null means no entry has that id.
            if (String.valueOf(adEntry.get__id()).equals(id)) {
                return adEntry;
            }
        }
        return null;
    }

    private class DrawWrapper {

        /**
         * Modules still to try, in the given order; each attempt removes the head.
         */
        private LinkedList<IADBaseModule> modules = new LinkedList<>();

        /**
         * Holds "message:code," for each counted failure, e.g. "timeout:500," after one module
         * fails.
         */
        private StringBuilder errorMsg = new StringBuilder();
        /**
         * One getResult() value per module that answered, other than "-9999"; sent as "rsp" in the
         * report.
         */
        private JSONArray errorJson = new JSONArray();

        public void setModules(List<IADBaseModule> moduleList) {
            for (IADBaseModule module : moduleList) {
                // Null entries are dropped, so a missing module is simply skipped.
                if (module != null) {
                    modules.add(module);
                }
            }
        }

        public void loadDrawAds(JSONObject adpids, IWebview pWebViewImpl, String dcloudId, int count, int width, int height, JSONObject ext, DrawAdResultListener listener) {
            // All modules tried, or none given. Fails with the collected message, which is empty
            // if every failure used "-9999".
            if (modules.size() <= 0) {
                JSONObject errorJson = new JSONObject();
                try {
                    errorJson.put("message", errorMsg.toString());
                } catch (JSONException ex) {
                }
                listener.fail(errorJson.toString(), "");
                // The report goes out only when _sr_ is "1" and at least one result was recorded.
                if (adpids.optString("_sr_").equals("1") && this.errorJson.length() > 0) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("type", adpids.optString("_type_"));
                    data.put("adpid", dcloudId);
                    data.put("ord", 1);
                    data.put("rsp", this.errorJson);
                    String extString =ext.optString("ext");
                    if(!PdrUtil.isEmpty(extString)){
                        data.put("ext",extString);
                    }
                    commitData(pWebViewImpl, dcloudId, data);
                }
                return;
            }
            // removeFirst advances the chain. The module's AD_TAG selects its adpid, e.g. tag
            // "dcloud" reads adpids.dcloud, or "" if that key is absent.
            IADBaseModule module = modules.removeFirst();
            String adpidTag = module.AD_TAG;
            module.getDrawAds(pWebViewImpl.getContext(), count, adpids.optString(adpidTag), dcloudId, width, height, ext, new DrawAdResultListener() {
                @Override
                public void success(List<IAdEntry> list, JSONArray jsonArray, String tag) {
                    // The winning module's result is recorded too, and the chain stops: no further
                    // modules are tried.
                    DrawWrapper.this.errorJson.put(getResult());
                    listener.success(list, jsonArray, tag);
                    if (adpids.optString("_sr_").equals("1") && DrawWrapper.this.errorJson.length() > 0) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("type", adpids.optString("_type_"));
                        data.put("adpid", dcloudId);
                        data.put("ord", 1);
                        data.put("rsp", DrawWrapper.this.errorJson);
                        String extString = ext.optString("ext");
                        if (!PdrUtil.isEmpty(extString)) {
                            data.put("ext", extString);
                        }
                        DrawWrapper.this.commitData(pWebViewImpl, dcloudId, data);
                    }
                }

                @Override
                public void fail(String errorCode, String errorMessage) {
                    // "-9999" counts as no result: nothing is recorded and the next module is
                    // tried straight away.
                    if (!errorCode.equals("-9999")) {
                        DrawWrapper.this.errorMsg.append(errorMessage).append(":").append(errorCode).append(",");
                        DrawWrapper.this.errorJson.put(getResult());
                    }
                    // Recurses with the same arguments and outer listener. Provided each module
                    // answers once, that listener hears one outcome: the first success or the
                    // final failure.
                    DrawWrapper.this.loadDrawAds(adpids, pWebViewImpl, dcloudId, count, width, height, ext, listener);
                }
            });
        }


        public void commitData(final IWebview pwebview, final String adpid, final HashMap<String, Object> ext) {
            // Runs on the thread pool, so submitting does not block the ad callback.
            ThreadPool.self().addThreadTask(new Runnable() {
                @Override
                public void run() {
                    IApp app = pwebview.obtainApp();
                    // Falls back to the default boot app id when the webview has no app.
                    String appId = (app != null) ? app.obtainAppId() : BaseInfo.sDefaultBootApp;
                    // The adid is read from the same SP bundle that AdSplashHandler writes its
                    // uniad keys to.
                    TestUtil.PointTime.commitRatio(pwebview.getActivity(), appId,
                            SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid"), 60,
                            adpid, ext);
                }
            });
        }

    }


}
