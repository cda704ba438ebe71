/*
 * Embeds the feed view of a KsFeedAd in the parent AdFlowView and reports the rendered size to
 * that parent in dp. The first call to renderByDefault attaches interaction listeners, adds the
 * view and starts CheckHeightHandler polling. A later call, once the parent already has a child,
 * only re-applies the inner width and margins. The handler and onAdShow both measure the view,
 * share the handler's isSuccess flag and call callRenderingListener. Clicks and shows are logged
 * on a thread pool through commitData.
 */
package io.dcloud.feature.ad.ks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsNativeAd;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADFlowView;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.gg.AdSplashUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ADKSFlowView extends IADFlowView {
    private String mAdpid;
    private String mDclouAdpid;
    private AdFlowView parentView;
    private IAdEntry adEntry;
    private Object adData;
    private Context mContext;
    private IWebview mWebView;
    /**
     * Shared by the first render, which posts the height check, and onAdShow, which cancels
     * pending checks and reads isSuccess.
     */
    private CheckHeightHandler handler;

    public ADKSFlowView(AdFlowView parent, String adpid, String dcloudAdpid) {
        parentView = parent;
        mWebView = parentView.getIWebview();
        mContext = parentView.getContext();
        mAdpid = adpid;
        mDclouAdpid = dcloudAdpid;
        handler = new CheckHeightHandler(parent);
    }

    @Override
    protected void bind(IAdEntry adEntry) {
        // Only stores the entry and its ad; nothing is rendered until renderBind or setStyle.
        this.adEntry = adEntry;
        adData = adEntry.getAd();
    }

    @Override
    protected void renderBind(IAdEntry adEntry) {
        this.adEntry = adEntry;
        adData = adEntry.getAd();
        // Only a KsFeedAd is rendered by this class.
        if (adData instanceof KsFeedAd) {
            renderByDefault();
        } else if (adData instanceof KsNativeAd) {

        }
    }

    @Override
    protected void configurationChange() {

    }

    @Override
    protected void setStyle(JSONObject json, boolean isRenderByNav) {
        // The style JSON and nav flag are not read. Once the view is attached, this takes the
        // re-render branch and refreshes size and margins from the parent's inner fields.
        renderByDefault();
    }

    @Override
    protected void changeDownloadStatus() {
        // nothing to do
    }

    @Override
    protected void clearNativeViewData() {
        if (adData != null) {
            adData = null;
        }
    }

    /**
     * Assumes adData is a KsFeedAd, since it is cast without a check. A null adData does nothing,
     * so it is a no-op after clearNativeViewData.
     */
    private void renderByDefault() {
        if (adData != null) {
            int width;
            View expressView;
            FrameLayout.LayoutParams params;
            // A child already present means the feed view was added earlier, so only layout is
            // refreshed and the listener is not set again. A non-positive mInnerWidth falls back
            // to MATCH_PARENT.
            if (parentView.getChildCount() > 0) {
                // 二次渲染
                params = new FrameLayout.LayoutParams(parentView.mInnerWidth > 0 ? parentView.mInnerWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = parentView.mInnerTop;
                params.leftMargin = parentView.mInnerLeft;
                expressView = ((KsFeedAd) adData).getFeedView(mContext);
                if (expressView != null) {
                    // Adding a view that already has a parent throws IllegalStateException on
                    // Android, so an attached view only gets new params.
                    if (expressView.getParent() != null) {
                        expressView.setLayoutParams(params);
                    } else {
                        parentView.addView(expressView, params);
                    }
                }
            } else {
                ((KsFeedAd) adData).setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onDislikeClicked() {
                        parentView.callDislikeListener("");
                    }

                    @Override
                    public void onAdClicked() {
                        commitData(41);
                        if (parentView != null) {
                            parentView.callClickedListener();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        // Measures here only while the handler has not reported success, and
                        // removes pending checks first so the handler cannot report a second time.
                        if (adEntry.getAd() != null && !handler.isSuccess) {
                            try {
                                handler.removeMessages(HandlerWhat);
                                ViewGroup adw = (ViewGroup) ((KsFeedAd) adEntry.getAd()).getFeedView(mContext);
                                int HH = adw.getHeight();
                                int c = adw.getChildCount();
                                if (c > 0) {
                                    int childHeight = 0;
                                    for (int i = 0; i < c; i++) {
                                        childHeight += adw.getChildAt(i).getHeight();
                                    }
                                    // The sum of the children wins if it is taller, or if the view
                                    // still has the 1000 px placeholder from the handler. For
                                    // example, a view 1000 px high with children of 200 and 120
                                    // reports 320.
                                    if (childHeight > HH || HH == 1000) {
                                        HH = childHeight;
                                    }
                                }
                                // Uses the same 20 px threshold as the handler. Anything at or
                                // below it is reported as a failed render with code -1.
                                if (HH > 20) {
                                    FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) adw.getLayoutParams();
                                    // Drops the placeholder height so the view wraps its real
                                    // content again.
                                    if (layout.height >= 1000) {
                                        layout.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                    }
                                    adw.setLayoutParams(layout);

                                    float density = mContext.getResources().getDisplayMetrics().density;
                                    // Pixels are divided by density to give dp. For example, 1080
                                    // x 360 px at density 3.0 reports 360 x 120.
                                    parentView.callRenderingListener(0, (int) ((float) adw.getWidth() / density), (int) ((float) HH / density));
                                } else {
                                    parentView.callRenderingListener(-1, 0, 0);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        // Logged on every show, whether or not the measurement above ran or
                        // failed.
                        commitData(40);
                        AdSplashUtil.saveADShowCount(mDclouAdpid, "ks");
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {
                        // nothing to do
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                        // nothing to do
                    }
                });

                expressView = ((KsFeedAd) adData).getFeedView(mContext);
                if (expressView != null) {
                    width = parentView.mInnerWidth > 0 ? parentView.mInnerWidth : ViewGroup.LayoutParams.MATCH_PARENT;
                    params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.topMargin = parentView.mInnerTop;
                    params.leftMargin = parentView.mInnerLeft;
                    parentView.addView(expressView, params);
                    // The message carries the view itself, and the 200 ms delay gives it time to
                    // lay out before the first check.
                    Message msg = new Message();
                    msg.what = HandlerWhat;
                    msg.obj = expressView;
                    handler.sendMessageDelayed(msg, 200);
                } else {
                    parentView.callRenderingListener(-1, 0, 0);
                }
            }
        }
    }

    /**
     * Runs on a pool thread. It reads appid and adid from bundle data, adds the entry's ext when
     * it is non-empty, and commits with tag "76" and the given state code.
     */
    private void commitData(final int stateCode) {
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String appid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String adid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                Map<String, Object> extData = new HashMap<>();
                if (!PdrUtil.isEmpty(adEntry.getExt())) {
                    extData.put("ext", adEntry.getExt());
                }
                TestUtil.PointTime.commitTid(mContext, appid, "76", adid, stateCode,
                        KSADInitManager.getInstance().getAppKey(), mAdpid, mDclouAdpid, extData);
            }
        });
    }

    @Override
    public Object getADData() {
        return null;
    }

    /**
     * Single message code used by the first check and every retry, so one removeMessages call
     * cancels them all.
     */
    final static int HandlerWhat = 12345;

    /**
     * Static, and holds the parent only through a SoftReference, so queued messages do not hold
     * this outer object.
     */
    private static class CheckHeightHandler extends Handler {
        SoftReference<AdFlowView> flow;
        /**
         * Retry count, reset only when a check succeeds.
         */
        int counts = 0;
        boolean isSuccess = false;

        public CheckHeightHandler(AdFlowView view) {
            flow = new SoftReference<AdFlowView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HandlerWhat) {
                ViewGroup adw = (ViewGroup) msg.obj;
                // Under 20 px the view is treated as not yet laid out.
                if (adw.getHeight() < 20) {
                    FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) adw.getLayoutParams();
                    // A negative height means MATCH_PARENT or WRAP_CONTENT. It is replaced by a
                    // fixed 1000 px so the content has room to measure, and the measuring code
                    // later restores WRAP_CONTENT.
                    if (layout.height < 0) {
                        layout.height = 1000;
                    }
                    adw.setLayoutParams(layout);
                    isSuccess = false;
                    Message retryMsg = new Message();
                    retryMsg.what = HandlerWhat;
                    retryMsg.obj = adw;
                    // At most 20 retries, 100 ms apart, after the first 200 ms. If the view stays
                    // short, the handler makes no rendering call.
                    if (counts < 20) {
                        counts++;
                        sendMessageDelayed(retryMsg, 100);
                    }
                } else {
                    isSuccess = true;
                    counts = 0;
                    int HH = adw.getHeight();
                    int c = adw.getChildCount();
                    if (c > 0) {
                        int childHeight = 0;
                        for (int i = 0; i < c; i++) {
                            childHeight += adw.getChildAt(i).getHeight();
                        }
                        if (childHeight > HH || HH == 1000) {
                            HH = childHeight;
                        }
                    }
                    // Same measuring steps as in onAdShow: take the larger child sum, restore
                    // WRAP_CONTENT, then convert to dp.
                    FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) adw.getLayoutParams();
                    if (layout.height >= 1000) {
                        layout.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    }
                    adw.setLayoutParams(layout);

                    float density = flow.get().getContext().getResources().getDisplayMetrics().density;
                    flow.get().callRenderingListener(0, (int) ((float) adw.getWidth() / density), (int) ((float) HH / density));
                }
            }
        }
    }
}
