/*
 * Renders a Kuaishou feed ad inside an AdView and reports its size and user actions to the Weex
 * component. renderingBind puts an interaction listener on the feed ad, wraps the ad's feed view
 * in a LinearLayout and starts polling. The polling runs in execute, reached through
 * MessageHandler, which waits for a real height, then sizes the wrapper and pushes the height to
 * Weex. Shows and clicks are also reported through commitData, which sends an event code on a
 * thread pool together with ids taken from the bound entry.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsNativeAd;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.MessageHandler;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 快手广告
 * 动态模版
 */
public class AdTypeKs implements IAdType, MessageHandler.IMessages {
    private static final String TAG = "AdTypeGdt";
    /**
     * Ids of the bound entry, copied on each new binding and read by commitData.
     */
    private String mAdpid;
    private String mDclouAdpid;
    private int mAdWidth;
    private Context mContext;
    public Object mAdObject;
    private AdView mAdView;
    private WXComponent mWXComponent;
    private IAdEntry adEntry;


    /**
     * Acts only when the ad object differs from the last bound one; in that case every field is
     * replaced and adView is cleared. Only a KsFeedAd that is not a KsNativeAd gets a listener and
     * a view.
     */
    public IAdType renderingBind(Context context, AdView adView, Object adObject,
                                 IAdEntry iadEntry, int width, WXComponent wxComponent) {
        if (mAdObject != adObject) {
            mAdView = adView;
            mContext = context;
            mAdWidth = width;
            mAdObject = adObject;
            mWXComponent = wxComponent;
            mAdpid = iadEntry.getAdpid();
            mDclouAdpid = iadEntry.getDcloudAdpid();
            adEntry = iadEntry;
            adView.removeAllViews();
            if (!(adObject instanceof KsNativeAd) && adObject instanceof KsFeedAd) {
                ((KsFeedAd) mAdObject).setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    // Clicks send code 41 before the Weex event. Shows send 40 and increase the
                    // stored show count for this DCloud ad id under ks.
                    @Override
                    public void onAdClicked() {
                        commitData(41);
                        if (mWXComponent != null) {
                            mWXComponent.fireEvent("adclicked");
                        }
                    }

                    @Override
                    public void onAdShow() {
                        commitData(40);
                        AdSplashUtil.saveADShowCount(mDclouAdpid, "ks");
                    }

                    @Override
                    public void onDislikeClicked() {
                        // Dislike sets the height to 0 in Weex and notifies the AdView listener
                        // with an empty message. The feed view itself stays attached.
                        if (mWXComponent instanceof DCWXAd) {
                            ((DCWXAd) mWXComponent).fireHeight(0);
                        }
                        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), 0);
                        if (mAdView.mOnDislikeListener != null) {
                            mAdView.mOnDislikeListener.onDislike("");
                        }
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }
                });
                View view = ((KsFeedAd) mAdObject).getFeedView(context);
                if (view != null) {
                    // The wrapper starts at 2000px tall, with the feed view at WRAP_CONTENT inside
                    // it. execute later narrows the wrapper to the feed view's width and sets its
                    // height to WRAP_CONTENT.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000);
                    LinearLayout linearLayout = new LinearLayout(mAdView.getContext());
                    linearLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    adView.addView(linearLayout, linearParams);
                    // Polling measures the feed view itself, not the wrapper. Each new feed view
                    // gets its own ten retries.
                    times = 0;
                    MessageHandler.sendMessage(this, 50, view);
                }
            }
        }
        return this;
    }

    /**
     * Retry count, reset only when a new feed view is bound. Once it reaches 10, a short view is
     * no longer re-polled.
     */
    int times = 0;

    @Override
    public void execute(final Object obj) {
        if (obj instanceof View) {
            if (mWXComponent.isDestoryed()) {
                return;
            }
            // A view under 20px is not laid out yet and is re-polled up to 10 times per binding.
            if (((View) obj).getHeight() < 20) {
                if (times < 10) {
                    times++;
                    MessageHandler.sendMessage(this, 50, obj);
                }
            } else {
                // The parent is the wrapper LinearLayout. A zero width leaves its width param
                // unchanged, and any exception from the cast or the params is swallowed so the
                // height is still sent.
                if (((View) obj).getParent() != null) {
                    float width = ((View) obj).getWidth();
                    try {
                        ViewGroup vp = (ViewGroup) ((View) obj).getParent();
                        ViewGroup.LayoutParams params = vp.getLayoutParams();
                        if (width > 0) {
                            params.width = (int) width;
                        }
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        vp.setLayoutParams(params);
                    } catch (Exception e) {
                    }
                }
                // The feed view's own measured height in pixels goes both to DCWXAd and to the
                // Weex style height.
                float height = ((View) obj).getHeight();
                if (mWXComponent instanceof DCWXAd) {
                    ((DCWXAd) mWXComponent).fireHeight(height);
                }
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), height);
            }
        }
    }

    /**
     * 发送埋点
     */
    private void commitData(final int eventType) {
        // Runs on a pool thread. The ad's entry and ids are taken here, on the UI thread, so a
        // rebind before the task runs does not change what is sent.
        final IAdEntry entry = adEntry;
        final String adpid = mAdpid, dcloudAdpid = mDclouAdpid;
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                // appid and adid are read from stored bundle data on the pool thread. ext is added
                // only when the entry has a non-empty one; otherwise an empty map is sent.
                String appid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String adid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                Map<String, Object> ext = new HashMap<String, Object>();
                if (entry != null && !PdrUtil.isEmpty(entry.getExt())) {
                    ext.put("ext", entry.getExt());
                }
                TestUtil.PointTime.commitTid(mContext, appid, "76", adid, eventType, KsAdSDK.getAppId(), adpid, dcloudAdpid, ext);
            }
        });
    }

    /**
     * Height queries all return 0, because the size reaches Weex only through execute.
     */
    @Override
    public float getContentHeight(Context context, Object adObject, int width) {
        return 0;
    }

    @Override
    public float getTopHeight(Context context, Object adObject) {
        return 0;
    }

    @Override
    public float getBottomHeight(Context context) {
        return 0;
    }

    @Override
    public float getTotalHeight(Context c, Object adObject, int width) {
        return 0;
    }
}
