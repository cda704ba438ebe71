/*
 * Adapts a bytedance express draw ad to AdDrawView. loadAd registers an interaction listener that
 * puts the rendered view into the parent, reports show and click statistics on a pool thread and
 * saves the show count. It also registers a video listener that turns playback callbacks into Weex
 * events, then calls render to start rendering.
 */
package io.dcloud.feature.ad.draw;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.csj.CSJAdInitManager;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.HashMap;

public class DrawCSJ implements IDrawAd {
    private TTNativeExpressAd drawAd;
    private AdDrawView parentView;
    private IAdEntry adData;
    private WXComponent component;

    public DrawCSJ(TTNativeExpressAd expressAd, AdDrawView parentView, IAdEntry data, WXComponent component) {
        drawAd = expressAd;
        this.parentView = parentView;
        adData = data;
        this.component = component;
    }

    @Override
    public void loadAd() {
        drawAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // A click reports code 41, and the show callback reports 40. A click also fires
                // adclicked when a component is present.
                commitData(41);
                if (component != null) {
                    component.fireEvent("adclicked");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                commitData(40);
                // The show count is saved under the DCloud adpid with the "csj" provider tag.
                AdSplashUtil.saveADShowCount(adData.getDcloudAdpid(), "csj");
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                // Old children are cleared first, so after repeated render successes only the
                // latest view remains, filling the parent.
                parentView.removeAllViews();
                parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Render failure, video errors, start-play, progress updates and retry clicks fire no
            // event.
            @Override
            public void onRenderFail(View view, String msg, int code) {

            }
        });

        drawAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                // Video load is reported as "start" and completion as "end", unlike the content
                // page's "complete".
                fireEvent("start");
            }

            @Override
            public void onVideoError(int i, int i1) {

            }

            @Override
            public void onVideoAdStartPlay() {

            }

            @Override
            public void onVideoAdPaused() {
                fireEvent("pause");
            }

            @Override
            public void onVideoAdContinuePlay() {
                fireEvent("resume");
            }

            @Override
            public void onProgressUpdate(long l, long l1) {

            }

            @Override
            public void onVideoAdComplete() {
                fireEvent("end");
            }

            @Override
            public void onClickRetry() {

            }

            private void fireEvent(String event) {
                // Without a component, video events are dropped.
                if (component != null) {
                    component.fireEvent(event);
                }
            }
        });
        drawAd.render();
    }

    private void commitData(final int event) {
        // Reads the stored app id and ad id from the shared bundle and the slot ids from the
        // entry. ext is added only when it is non-empty, and any exception is swallowed, so a
        // failure sends nothing and leaves the ad untouched.
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String dcloudAppid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                    String dcloudAdid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                    String csjAdpid = adData.getAdpid();
                    String dcloudAdpid = adData.getDcloudAdpid();
                    HashMap map = new HashMap();
                    if (!PdrUtil.isEmpty(adData.getExt())) {
                        map.put("ext", adData.getExt());
                    }
                    TestUtil.PointTime.commitTid(parentView.getContext(), dcloudAppid, "104", dcloudAdid,
                            event, CSJAdInitManager.getInstance().getAppKey(), csjAdpid, dcloudAdpid, map);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public String getTag() {
        return "csj";
    }
}
