/*
 * Abstract base for a native view that shows one provider's flow ad, is bound to an IAdEntry and
 * is restyled on demand, plus a static helper that reports ad events.
 */
package io.dcloud.feature.ad;

import android.content.Context;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class IADFlowView {

    protected abstract void bind(IAdEntry adEntry);

    protected abstract void clearNativeViewData();

    protected abstract void setStyle(JSONObject jsonObject, boolean visible);

    protected abstract void changeDownloadStatus();

    protected abstract void renderBind(IAdEntry adEntry);

    protected abstract void configurationChange();

    /**
     * 获取最原始的广告数据
     * @return
     */
    public abstract Object getADData();

    /**
     * Work runs on the thread pool. App id and ad id are read from the SP bundle when the task
     * runs, not at call time, and the app key is looked up for the provider before
     * TestUtil.PointTime.commitTid sends it all.
     */
    public static void commitAdData(final Context context, final Integer type, final String provider,final String tid, 
    		final String adpid,final String dcloudAdpid,final HashMap<String, Object> dcloudExtData){
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String appid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String adid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                String appkey = AdSplashUtil.getAppKey("", provider);
                TestUtil.PointTime.commitTid(context, appid, tid, adid, type, appkey,adpid,dcloudAdpid, dcloudExtData);
            }
        });
    }
}
