/*
 * Renders one ad object into an AdView container inside a Weex component. The ad is either a feed
 * ad drawn from one of four layouts, chosen by image mode and filled with title, description,
 * images or video, or a template ad that the ad SDK renders itself. renderingBind is the entry
 * point: it stores the context, ids and ad, clears the container and dispatches on the ad's class.
 * Clicks and shows of both kinds are reported through a reflective call, and each click also fires
 * "adclicked" on the component. Download state changes update the button text and, once
 * setDownloadListener has run, reach a JS callback; template ads also push their rendered height
 * into the Weex layout.
 */
package io.dcloud.feature.weex_ad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 穿山甲适配
 */
public class AdTypeCsj implements IAdType {

    private final String TAG = "AdTypeCsj";
    // TTFeedAd 或 TTNativeExpressAd
    public Object mAdObject;
    /**
     * Container that receives the inflated layout or the SDK's template view; it is emptied on
     * each new bind and when the user dislikes a template ad.
     */
    private AdView mAdView;
    private Context mContext;
    private WXComponent mWXComponent;
    private String mAdpid;//真实adpid
    private String mDclouAdpid;// dcloudAdpid

    // 定位的宽
    private int mAdWidth;
    /**
     * Root of the layout inflated by the latest bind method; renderByType adds it to mAdView only
     * after the bind method has filled it.
     */
    private RelativeLayout mAdRootView;
    private ImageView mImageView;
    /**
     * Button text view of the latest feed layout; it stays null until a feed ad is bound, which is
     * why every download callback checks it before writing.
     */
    private TextView mTvBtnText;
    private TextView mTvTitle;
    private TextView mTvDesc;

    /**
     * Passed unchanged as the last argument of every click and show report.
     */
    private IAdEntry adEntry;

    /**
     * Binding the same ad object again returns at once, so the container is not cleared and no
     * listeners are registered twice. The entry must be non-null because both of its ids are read
     * without a check. An object that is neither a feed ad nor a template ad leaves the container
     * empty.
     */
    public IAdType renderingBind(Context context, AdView adView, Object adObject, IAdEntry entry, int width, WXComponent wxComponent) {
        if (mAdObject == adObject) return this;
        mAdView = adView;
        mContext = context;
        mAdObject = adObject;
        mAdWidth = width;
        mWXComponent = wxComponent;
        mAdpid = entry.getAdpid();
        mDclouAdpid = entry.getDcloudAdpid();
        adEntry = entry;
        // Drops whatever a previous ad added, so the container holds at most the ad being bound.
        adView.removeAllViews();


        if (mAdObject instanceof TTFeedAd) {
            renderByType();
        } else if (mAdObject instanceof TTNativeExpressAd) {
            addExpressAdView();
        }
        return this;
    }


    /**
     * The interaction listener is set before render(), so it is already in place when rendering
     * reports back. The SDK's view is attached to the container only in onRenderSuccess.
     */
    private void addExpressAdView() {
        TTNativeExpressAd expressAd = (TTNativeExpressAd) mAdObject;

        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.d(TAG, "广告被点击");
                // Click report: passes 41 with both ids and the entry through a reflective static
                // call; the show report sends 40 in the same slot.
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData"
                        , null, new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class}
                        , new Object[]{mContext, 41, mAdpid, mDclouAdpid, adEntry});

                if (mWXComponent != null) {
                    mWXComponent.fireEvent("adclicked");
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.d(TAG, "广告展示 " + view.getHeight());
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData"
                        , null, new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class}
                        , new Object[]{mContext, 40, mAdpid, mDclouAdpid, adEntry});
                // Adds one to the saved show count for the DCloud adpid under the "csj" tag.
                AdSplashUtil.saveADShowCount(mDclouAdpid, "csj");
            }


            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render is only logged: nothing is attached and no height is pushed, so
                // the element keeps its current height.
                Logger.d(TAG, "广告展示失败 " + msg + " code:" + code);
            }


            @Override
            public void onRenderSuccess(View view, float width, float height) {

                Logger.d(TAG, "渲染成功1 " + height);
                Logger.d(TAG, "渲染成功2 " + view.getHeight());

                // Once the Weex component is destroyed, nothing is attached and no height is sent
                // to the dead instance.
                if(mWXComponent.isDestoryed()){//容器关闭 不操作
                    return;
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The rendered template view fills the container's width and wraps its own height.
                mAdView.addView(expressAd.getExpressAdView(), lp);

                // The download listener is attached only after a successful render. For a template
                // ad it changes button text only if an earlier feed ad on this instance set
                // mTvBtnText.
                expressAd.setDownloadListener(ttAppDownloadListener);

                //返回view的宽高 单位 dp，换算为像素
                float density = mContext.getResources().getDisplayMetrics().density;
                // Example: a reported height of 150 dp at density 2.75 becomes 412.5 px.
                height = height * density;
                if (mWXComponent instanceof DCWXAd) {
                    ((DCWXAd) mWXComponent).fireHeight(height);
                }
                // Writes the pixel height into the Weex element's style so the surrounding layout
                // grows to fit the ad.
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), height);
            }
        });

        // Starts rendering; the outcome arrives through onRenderSuccess or onRenderFail.
        expressAd.render();
        // Needs mContext to be an Activity, because bindDislike casts it.
        bindDislike(expressAd);

    }

    /***
     *  多类型广告 通过穿山甲提供的图片模式去判断
     *
     * */
    private void renderByType() {
        TTFeedAd feedAd = (TTFeedAd) mAdObject;
        // Set before any view exists; callbacks that arrive before binding skip the text update
        // through the null check on mTvBtnText.
        feedAd.setDownloadListener(ttAppDownloadListener);

        // Image modes 3, 2, 4 and 5 have a layout each. Any other mode draws nothing: the
        // container stays empty, as for an unknown ad kind.
        switch (feedAd.getImageMode()) {
            case 3:
                bindLargeImageAd();
                break;
            case 2:
                bindSmallImageAd();
                break;
            case 4:
                bindGroupImageAd();
                break;
            case 5:
                bindVideoImageAd();
                break;
            default:
                return;
        }

        // 下载类广告的按钮文字由下载状态决定
        if (feedAd.getInteractionType() != 4) {
            mTvBtnText.setText(feedAd.getButtonText());
        }


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Logger.d("adadad", "renderingBind inner 4 ");
        // Reached only for the four known modes, each of which has set mAdRootView and mTvBtnText
        // just above.
        mAdView.addView(mAdRootView, lp);
    }


    /**
     * Inflates the large-image layout, finds its views by resource name through RInformation and
     * fills title and description. It then sizes the image to the content height for mAdWidth,
     * loads the first valid image with Glide and registers the button and root as clickable. An id
     * missing from the layout leaves a null view, and the following setText or layout call throws.
     */
    private void bindLargeImageAd() {
        int ad_base_large_pic = RInformation.getInt(mContext, "layout", "ad_base_large_pic");
        TTFeedAd ttFeedAd = (TTFeedAd) mAdObject;
        // Inflating with a null parent drops the root's XML layout params. renderByType supplies
        // MATCH_PARENT / WRAP_CONTENT when the view is added.
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(ad_base_large_pic, null);
        mImageView = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());

        // The cast needs the image view to sit directly in a RelativeLayout, since only then are
        // its params RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        // The float height is truncated toward zero, so 187.9 px becomes 187.
        layoutParams.height = (int) (contentHeight);
        mImageView.setLayoutParams(layoutParams);

        // A null or empty list, or an invalid first image, leaves the image view blank without
        // failing.
        if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(mImageView);
            }
        }

        // The button and the root go in as both click and creative views.
        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * Same steps as bindLargeImageAd; only the inflated layout resource differs.
     */
    private void bindSmallImageAd() {
        int ad_base_small_pic = RInformation.getInt(mContext, "layout", "ad_base_small_pic");
        TTFeedAd ttFeedAd = (TTFeedAd) mAdObject;
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(ad_base_small_pic, null);
        mImageView = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight);
        mImageView.setLayoutParams(layoutParams);

        if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(mImageView);
            }
        }

        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * Group layout with three image views; the text and click wiring match the other bind methods.
     */
    private void bindGroupImageAd() {
        int ad_base_group_pic = RInformation.getInt(mContext, "layout", "ad_base_group_pic");
        TTFeedAd ttFeedAd = (TTFeedAd) mAdObject;
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(ad_base_group_pic, null);
        ImageView imageView1 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image1"));
        ImageView imageView2 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image2"));
        ImageView imageView3 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image3"));


        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());

        // Only the third image view receives the computed content height; the first two keep the
        // height from the layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight);
        imageView3.setLayoutParams(layoutParams);

        // Each image view shows the image at its index; a list of fewer than three images leaves
        // the remaining views empty.
        if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
            TTImage image = ttFeedAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                Glide.with(mContext).load(image.getImageUrl()).into(imageView1);
            }
            // The size check avoids an index error when the list holds fewer than two images.
            TTImage image1 = ttFeedAd.getImageList().size() > 1 ? ttFeedAd.getImageList().get(1) : null;
            if (image1 != null && image1.isValid()) {
                Glide.with(mContext).load(image1.getImageUrl()).into(imageView2);
            }
            TTImage image2 = ttFeedAd.getImageList().size() > 2 ? ttFeedAd.getImageList().get(2) : null;
            if (image2 != null && image2.isValid()) {
                Glide.with(mContext).load(image2.getImageUrl()).into(imageView3);
            }
        }
        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * Video layout: the container receives the SDK's media view instead of an image loaded by
     * Glide.
     */
    private void bindVideoImageAd() {
        int ad_base_large_video = RInformation.getInt(mContext, "layout", "ad_base_large_video");
        TTFeedAd ttFeedAd = (TTFeedAd) mAdObject;
        mAdRootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(ad_base_large_video, null);
        ViewGroup lineVideoView = (ViewGroup) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));

        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        List<View> clickViews = new ArrayList<>();
        clickViews.add(mTvBtnText);
        clickViews.add(mAdRootView);

        mTvTitle.setText(ttFeedAd.getTitle());
        mTvDesc.setText(ttFeedAd.getDescription());

        // The cast needs the video container to sit directly in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineVideoView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, this.mAdObject, mAdWidth);
        getTopHeight(mContext, this.mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight);
        lineVideoView.setLayoutParams(layoutParams);

        View adView = ttFeedAd.getAdView();
        // A view that already has a parent cannot be added to another ViewGroup; that throws
        // IllegalStateException. So a media view still attached elsewhere is left alone, and the
        // container keeps its inflated children.
        if (adView != null && adView.getParent() == null) {
            lineVideoView.removeAllViews();
            lineVideoView.addView(adView);
        }
        registerViewForInteraction(mAdRootView, clickViews, clickViews);
    }

    /**
     * Shared by feed and template ads. Each state sets the button text and forwards a status code:
     * idle 0, active 1, paused 2, finished 3, failed 4, installed 6.
     */
    private TTAppDownloadListener ttAppDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            if (mTvBtnText != null) {
                mTvBtnText.setText("开始下载");
            }
            callDownloadListener(0);
        }

        @Override
        public void onDownloadActive(long l, long l1, String s, String s1) {
            if (mTvBtnText != null) {
                mTvBtnText.setText("下载中");
            }
            callDownloadListener(1);
        }

        @Override
        public void onDownloadPaused(long l, long l1, String s, String s1) {
            if (mTvBtnText != null) {
                mTvBtnText.setText("下载暂停");
            }
            callDownloadListener(2);
        }

        @Override
        public void onDownloadFailed(long l, long l1, String s, String s1) {
            if (mTvBtnText != null) {
                mTvBtnText.setText("重新下载");
            }
            callDownloadListener(4);
        }

        @Override
        public void onDownloadFinished(long l, String s, String s1) {
            if (mTvBtnText != null) {
                mTvBtnText.setText("点击安装");
            }
            callDownloadListener(3);
        }

        @Override
        public void onInstalled(String s, String s1) {
            if (mTvBtnText != null) {
                mTvBtnText.setText("点击打开");
            }
            callDownloadListener(6);
        }
    };

    /**
     * Does nothing until setDownloadListener has been called; later calls replace the earlier JS
     * target.
     */
    private void callDownloadListener(int status) {
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(status);
        }
    }


    private interface JsDownloadListener {
        void onDownloadListener(int status);
    }

    /**
     * Holds at most one JS target at a time; null until setDownloadListener runs.
     */
    private JsDownloadListener mJsDownloadListener;

    /**
     * pJsArgs is read only when a status arrives, so an array shorter than three entries fails at
     * the first download event, not here. Each status is sent to the callback at index 2 as
     * {"status": n} with JSUtil.OK.
     */
    public void setDownloadListener(final IWebview pWebViewImpl, final String[] pJsArgs) {
        mJsDownloadListener = new JsDownloadListener() {
            @Override
            public void onDownloadListener(int status) {
                String id = pJsArgs[2];
                JSONObject result = new JSONObject();
                int statusCode = JSUtil.OK;

                try {
                    // With a non-null key and an int value this put does not throw; the catch
                    // exists because put declares JSONException.
                    result.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSUtil.execCallback(pWebViewImpl, id, result.toString(), statusCode, true, true);
            }
        };
    }

    //设置广告的不喜欢
    private void bindDislike( TTNativeExpressAd ad) {
        // Casts the stored context to Activity, so binding a template ad with any other context
        // throws ClassCastException here.
        ad.setDislikeCallback((Activity) mContext, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                Logger.d(TAG, "点击 " + value);
                //用户选择不喜欢原因后，移除广告展示

                mAdView.removeAllViews();

                // After the views are removed, height 0 goes to DCWXAd and to the Weex style, so
                // the element collapses. The AdView's own dislike listener then receives the
                // chosen reason text.
                if (mWXComponent instanceof DCWXAd) {
                    ((DCWXAd) mWXComponent).fireHeight(0);
                }
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), 0);

                if (mAdView.mOnDislikeListener != null) {
                    mAdView.mOnDislikeListener.onDislike(value);
                }

            }

            @Override
            public void onCancel() {
                // Cancelling leaves the ad and its height as they were.
                Logger.d(TAG, "点击取消 ");
            }

            @Override
            public void onShow() {

            }
        });
    }

    /**
     * The same list serves as click and creative views, so taps on the button or anywhere in the
     * root reach the SDK. A click is reported only with a non-null ad, but "adclicked" fires
     * whenever a component is set; creative clicks do nothing here.
     */
    private void registerViewForInteraction(View adRootView, List<View> clickViews, List<View> creativeViews) {
        TTFeedAd feedAd = (TTFeedAd) mAdObject;
        feedAd.registerViewForInteraction((ViewGroup) adRootView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null)
                    PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData"
                            , null, new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class}
                            , new Object[]{mContext, 41, mAdpid, mDclouAdpid, adEntry});

                if (mWXComponent != null) {
                    mWXComponent.fireEvent("adclicked");
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // Mirrors the template show path: reports 40, then adds one to the saved show
                // count.
                if (ad != null) {
                    PlatformUtil.invokeMethod("io.dcloud.feature.ad.csj.ADCsjFlowView", "commitExpressData"
                            , null, new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class}
                            , new Object[]{mContext, 40, mAdpid, mDclouAdpid, adEntry});
                    AdSplashUtil.saveADShowCount(mDclouAdpid, "csj");
                }
            }
        });
    }


    /**
     * Each height method passes its arguments unchanged to the matching HeightCsjUtil method and
     * returns its result.
     */
    @Override
    public float getTopHeight(Context context, Object adObject) {
        return HeightCsjUtil.getTopHeight(context, adObject);
    }


    @Override
    public float getContentHeight(Context context, Object adObject, int adWidth) {
        return HeightCsjUtil.getContentHeight(context, adObject, adWidth);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightCsjUtil.getBottomHeight(context);
    }


    @Override
    public float getTotalHeight(Context context, Object adObject, int adWidth) {
        // Total height comes from HeightCsjUtil for the same ad object and width that the bind
        // methods use.
        return HeightCsjUtil.getTotalHeight(context, adObject, adWidth);
    }
}
