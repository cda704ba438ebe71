/*
 * Stands in as the ad module for the "dcloud" tag. Feed and draw ad requests fail at once. Splash
 * pulls get a fresh DcloudHandler. Every other hook returns null or 0, or does nothing. When
 * DrawAdRequest walks several modules, the "-9999" draw failure sends it straight on to the next
 * module.
 */
package io.dcloud.feature.ad;

import android.app.Activity;
import android.content.Context;

import io.dcloud.feature.ad.api.ADsRequestResultListener;
import io.dcloud.feature.ad.api.DrawAdResultListener;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.gg.dcloud.DcloudHandler;
import io.dcloud.feature.nativeObj.NativeView;

import java.util.Map;

import org.json.JSONObject;

public class ADDcloudModule extends IADBaseModule {

    public ADDcloudModule() {
        // AD_TAG is the key DrawAdRequest uses to read this module's adpid from the adpids config,
        // so it has to match that key.
        AD_TAG = "dcloud";
    }

    @Override
    public void getADs(Activity activity, String dcloudId, String scene, int count, String type, String adpid, JSONObject ext, ADsRequestResultListener listener) {
        // Fails at once with an empty error object tagged "dcloud"; no request is made.
        listener.fail(new JSONObject(), "dcloud");
    }

    @Override
    public ADBaseHandler pullSplash() {
        // Each call returns a new handler and nothing is cached here.
        return new DcloudHandler();
    }

    @Override
    public void getDrawAds(Context context, int count, String adpid, String dcloudId, int width, int height, JSONObject ext, DrawAdResultListener listener) {
        // DrawWrapper records nothing for the "-9999" code and moves on to the next module, so
        // this failure adds nothing to the error report.
        listener.fail("-9999", "dcloud");
    }

    @Override
    public Map findAdpIdMap(JSONObject ext) {
        return null;
    }

    @Override
    public void releaseAdData(JSONObject ext, AdFlowView flowView) {

    }

    @Override
    public IAdEntry findADs(JSONObject ext) {
        return null;
    }

    @Override
    public IADFlowView createADFlowView(AdFlowView adFlowView, String dcloudId, String scene) {
        return null;
    }

    @Override
    public float getTopHeight(Context context, Object app) {
        // Every layout height from this module is 0, so callers sizing a flow view from it reserve
        // no space.
        return 0;
    }

    @Override
    public float getBottomHeight(Context context) {
        return 0;
    }

    @Override
    public float getContentHeight(Context context, int templateType, Object app) {
        return 0;
    }

    @Override
    public float getTotalHeight(Context context, Object app, int templateType) {
        return 0;
    }

    @Override
    public IRewardModule getReward(String dcloudId, JSONObject options, Activity activity) {
        return null;
    }

    @Override
    public void cleanAdData(NativeView nativeView) {

    }

    @Override
    public IRewardModule getInterstitialAd(String dcloudId, JSONObject options, Activity activity) {
        return null;
    }

    @Override
    public IRewardModule getFullScreenVideoAd(String dcloudId, JSONObject options, Activity activity) {
        return null;
    }
}
