/*
 * Renders one native ad from the ad SDK inside a hosting AdFlowView and reports what happens to
 * it. bind or renderBind stores the ad entry and its raw ad object. renderBind then either builds
 * a layout chosen by the ad's pattern type, for NativeUnifiedADData, or positions a ready-made
 * NativeExpressADView. Each layout builder removes the previous root view, inflates a layout
 * looked up by resource name, fills in text and media, sizes the media with the height helpers,
 * writes the total height into the parent's mInnerHeight and adds the root to the parent. A shared
 * event listener then reports exposure and clicks and refreshes the action button when the
 * download status changes.
 */
package io.dcloud.feature.ad.gdt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.AdFlowView;
import io.dcloud.feature.ad.IADFlowView;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * mAdObject, mAdRootView and the cached text views are shared state. The bind methods set them,
 * and setStyle, configurationChange and the event listener read them, so a render has to happen
 * before those calls can do more than return early.
 */
public class ADGdtFlowView extends IADFlowView {

    private static final String TAG = "GdtAdFlowView";

    /**
     * The runtime type picks the render path: NativeUnifiedADData builds a layout,
     * NativeExpressADView is attached as is, and any other type renders nothing in renderBind.
     */
    public Object mAdObject;

    /**
     * Returns null until a native-unified layout has been inflated; express ads never set it.
     */
    public ViewGroup getmAdRootView() {
        return mAdRootView;
    }

    /**
     * Replaced on every native-unified render; preBindView detaches the old instance from
     * parentView first, so only one copy stays attached.
     */
    private NativeAdContainer mAdRootView;

    /**
     * Host container: it supplies inner width, height, margins and the isLayoutAdapt flag,
     * receives the ad view, and relays download and click callbacks.
     */
    public AdFlowView parentView;
    private Context mContext;
    private String mAdpid;
    private String mDclouAdpid;
    private IWebview mWebView;
    private ViewGroup mContentRootView;
    private ImageView mImageView;
    private TextView mTvTitle;
    private TextView mTvBtnText;
    private TextView mTvDesc;
    private IAdEntry adEntry;

    /**
     * The webview and context are read from parentView here, once, so parentView must be non-null
     * when the object is built.
     */
    public ADGdtFlowView(AdFlowView parentView, String adpid, String dclouAdpid) {
        this.parentView = parentView;
        mWebView = parentView.getIWebview();
        mContext = parentView.getContext();
        mAdpid = adpid;
        mDclouAdpid = dclouAdpid;
    }

    public IAdEntry getAdEntry() {
        return adEntry;
    }

    /**
     * Only records the entry and its ad object and touches no views, unlike renderBind below.
     */
    @Override
    public void bind(IAdEntry adEntry) {
        this.adEntry = adEntry;
        mAdObject = adEntry.getAd();
    }

    @Override
    public void renderBind(IAdEntry adEntry) {
        this.adEntry = adEntry;
        mAdObject = adEntry.getAd();

        if (mAdObject instanceof NativeUnifiedADData) {
            renderByType();
        } else if (mAdObject instanceof NativeExpressADView) {
            addExpressAdView();
        }
    }


    @Override
    public void changeDownloadStatus() {
    }


    /**
     * When the parent already has any child, the express view is placed at the parent's inner
     * width with wrap-content height and the inner top and left margins. Its params are updated if
     * it is already attached, otherwise it is added. With an empty parent the method only calls
     * render() and adds nothing.
     */
    private void addExpressAdView() {
        NativeExpressADView data = (NativeExpressADView) mAdObject;
        int mCount = parentView.getChildCount();
        // 当前有添加的广告就更新
        if (mCount > 0) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = parentView.mInnerTop;
            params.leftMargin = parentView.mInnerLeft;

            if (data.getParent() != null) {
                data.setLayoutParams(params);
            } else {
                parentView.addView(data, params);
            }

        } else {
            data.render();
        }
    }

    /**
     * Pattern type 2 goes to the video builder, 1 to the large-picture builder, 4 to the
     * small-picture builder and 3 to the group-picture builder; any other value leaves the current
     * view as it is.
     */
    private void renderByType() {
        int adType = ((NativeUnifiedADData) mAdObject).getAdPatternType();
        switch (adType) {
            case 2:
                bindVideoImageAd();
                break;
            case 1:
                bindLargeImageAd();
                break;
            case 4:
                bindSmallImageAd();
                break;
            case 3:
                bindGroupImageAd();
                break;
            default:
                break;
        }
    }

    /**
     * Without this detach, every re-render (for example from setStyle) would stack another copy of
     * the ad in the parent.
     */
    private void preBindView() {
        if (mAdRootView != null) {
            parentView.removeView(mAdRootView);
        }
    }

    /**
     * Must run after mAdRootView is assigned, since it searches the new root; layouts without an
     * adText view are left untouched.
     */
    private void commonBindView() {
        // 隐藏文案
        TextView adText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "adText"));
        if (adText != null) {
            adText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs last in every builder: it sets the button text, attaches the root using the
     * mInnerHeight the builder just computed (or wrap content when isLayoutAdapt is set), then
     * registers the shared event listener.
     */
    private void afterBindView() {
        NativeUnifiedADData data = (NativeUnifiedADData) mAdObject;

        //可根据广告的下载状态，改变按钮UI
        updateAdAction(mTvBtnText, data);
        // When layout adapts to content, the height wraps the content instead of mInnerHeight.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth,  parentView.isLayoutAdapt ? ViewGroup.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
        params.topMargin = parentView.mInnerTop;
        params.leftMargin = parentView.mInnerLeft;
        parentView.addView(mAdRootView, params);

        //需要重写广告回调
        data.setNativeAdEventListener(mNativeADEventListener);
    }

    /**
     * 大图
     */
    private void bindLargeImageAd() {
        NativeUnifiedADData data = (NativeUnifiedADData) mAdObject;
        preBindView();
        // Inflated with a null parent, so the root carries no container params until afterBindView
        // supplies FrameLayout params.
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_pic"), null);
        commonBindView();
        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View gdtRootView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickableViews = new ArrayList<>();
        // Only the wrapper view is passed as clickable; bindAdToView ties the SDK's click handling
        // to the container and that list.
        clickableViews.add(gdtRootView);
        data.bindAdToView(mContext, mAdRootView, null, clickableViews);

        mTvTitle.setText(data.getTitle());
        mTvDesc.setText(data.getDesc());

        // The media height comes from the parent's inner width, and the stored total is top plus
        // content plus bottom, truncated to int. For example, top 42.5 + content 180.4 + bottom
        // 50.6 = 273.5 gives mInnerHeight 273, while the image itself gets 180.
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        int contentWidth = parentView.mInnerWidth;
        float contentHeight = this.getContentHeight(mWebView.getContext(), mAdObject, contentWidth);
        float topHeight = this.getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = this.getBottomHeight(mWebView.getContext());
        imgParams.height = (int) contentHeight;
        mImageView.setLayoutParams(imgParams);
        parentView.requestLayout();
        parentView.invalidate();
        // afterBindView reads this value for the root's height unless isLayoutAdapt is set, so it
        // must be assigned before that call.
        parentView.mInnerHeight = (int) (topHeight + contentHeight + bottomHeight);

        // Glide loads the picture asynchronously, so the view is attached before the image
        // arrives.
        Glide.with(mContext).load(data.getImgUrl()).into(mImageView);
        afterBindView();
    }

    /**
     * 小图
     */
    private void bindSmallImageAd() {
        // Same steps as the large-picture builder, with only the inflated layout changed; the
        // height is computed the same way.
        NativeUnifiedADData data = (NativeUnifiedADData) mAdObject;
        preBindView();
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_small_pic"), null);
        commonBindView();
        mImageView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View gdtRootView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(gdtRootView);
        data.bindAdToView(mContext, mAdRootView, null, clickableViews);

        mTvTitle.setText(data.getTitle());
        mTvDesc.setText(data.getDesc());

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        int contentWidth = parentView.mInnerWidth;
        float contentHeight = this.getContentHeight(mWebView.getContext(), mAdObject, contentWidth);
        float topHeight = this.getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = this.getBottomHeight(mWebView.getContext());
        imgParams.height = (int) contentHeight;
        mImageView.setLayoutParams(imgParams);
        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (topHeight + contentHeight + bottomHeight);

        Glide.with(mContext).load(data.getImgUrl()).into(mImageView);
        afterBindView();
    }

    /**
     * 组图
     */
    private void bindGroupImageAd() {
        // The group layout has no title view, so only the description is filled, and mTvTitle
        // keeps whatever an earlier render left in it.
        NativeUnifiedADData data = (NativeUnifiedADData) mAdObject;
        preBindView();
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_group_pic"), null);
        commonBindView();
        ImageView ivListitemImage1 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image1"));
        ImageView ivListitemImage2 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image2"));
        ImageView ivListitemImage3 = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image3"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View gdtRootView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(gdtRootView);
        data.bindAdToView(mContext, mAdRootView, null, clickableViews);
        mTvDesc.setText(data.getDesc());

        // Only the third image gets the computed content height; the other two keep the sizes from
        // the layout file.
        RelativeLayout.LayoutParams imgLastParams = (RelativeLayout.LayoutParams) ivListitemImage3.getLayoutParams();
        int contentWidth = parentView.mInnerWidth;
        float contentHeight = this.getContentHeight(mWebView.getContext(), mAdObject, contentWidth);
        float topHeight = this.getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = this.getBottomHeight(mWebView.getContext());
        imgLastParams.height = (int) contentHeight;
        ivListitemImage3.setLayoutParams(imgLastParams);
        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (topHeight + contentHeight + bottomHeight);

        //组图数据
        List<String> imgList = data.getImgList();
        // The first three URLs go to the three image views in order; with a null or empty list the
        // images stay blank and the layout is still attached.
        if (imgList != null && !imgList.isEmpty()) {
            Glide.with(mContext).load(imgList.get(0)).into(ivListitemImage1);
            Glide.with(mContext).load(imgList.get(1)).into(ivListitemImage2);
            Glide.with(mContext).load(imgList.get(2)).into(ivListitemImage3);
        }
        afterBindView();
    }

    /**
     * 视频
     */
    private void bindVideoImageAd() {
        // Uses a MediaView in place of the picture; its height is computed like the image
        // builders', and the SDK plays the video inside it.
        NativeUnifiedADData data = (NativeUnifiedADData) mAdObject;
        preBindView();
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_video"), null);
        commonBindView();
        MediaView mediaView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));
        mTvTitle = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View gdtRootView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(gdtRootView);
        data.bindAdToView(mContext, mAdRootView, null, clickableViews);
        mTvTitle.setText(data.getTitle());
        mTvDesc.setText(data.getDesc());

        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
        int contentWidth = parentView.mInnerWidth;
        float contentHeight = this.getContentHeight(mWebView.getContext(), mAdObject, contentWidth);
        float topHeight = this.getTopHeight(mWebView.getContext(), mAdObject);
        float bottomHeight = this.getBottomHeight(mWebView.getContext());
        videoParams.height = (int) contentHeight;
        mediaView.setLayoutParams(videoParams);
        parentView.requestLayout();
        parentView.invalidate();
        parentView.mInnerHeight = (int) (topHeight + contentHeight + bottomHeight);

        // Video playback follows getVideoOption; the media listener only writes log lines and
        // changes no UI or state.
        data.bindMediaView(mediaView,
                getVideoOption(), new NativeADMediaListener() {

                    @Override
                    public void onVideoInit() {
                        Logger.d(TAG, "onVideoInit: ");
                    }

                    @Override
                    public void onVideoLoading() {
                        Logger.d(TAG, "onVideoLoading: ");
                    }

                    @Override
                    public void onVideoReady() {
                        //视频资源加载成功，应在此时进行有关UI的更改
                        Logger.d(TAG, "onVideoReady");
                    }

                    @Override
                    public void onVideoLoaded(int videoDuration) {
                        Logger.d(TAG, "onVideoLoaded: ");
                    }

                    @Override
                    public void onVideoStart() {
                        Logger.d(TAG, "onVideoStart");
                    }

                    @Override
                    public void onVideoPause() {
                        Logger.d(TAG, "onVideoPause: ");
                    }

                    @Override
                    public void onVideoResume() {
                        Logger.d(TAG, "onVideoResume: ");
                    }

                    @Override
                    public void onVideoCompleted() {
                        Logger.d(TAG, "onVideoCompleted: ");
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        Logger.d(TAG, "onVideoError: ");
                    }

                    @Override
                    public void onVideoStop() {
                        Logger.d(TAG, "onVideoStop");
                    }

                    @Override
                    public void onVideoClicked() {
                        Logger.d(TAG, "onVideoClicked");
                    }
                });
        afterBindView();
    }


    /**
     * For non-app ads the button always reads "浏览" (browse). For app ads the status selects the
     * button text and, for most statuses, a code forwarded to parentView's download listener.
     * Status 2 ("更新", update) and unknown statuses change the text only. Status 4 shows the
     * progress, so 35 gives "35%". This also runs on each status-change event.
     */
    public void updateAdAction(TextView btn, NativeUnifiedADData data) {
        if (!data.isAppAd()) {
            btn.setText("浏览");
            return;
        }
        switch (data.getAppStatus()) {
            case 0:
                if (btn != null) {
                    btn.setText("下载");
                }
                callDownloadListener(0);
                break;
            case 1:
                if (btn != null) {
                    btn.setText("启动");
                }
                callDownloadListener(6);
                break;
            case 2:
                if (btn != null) {
                    btn.setText("更新");
                }
                break;
            case 4:
                if (btn != null) {
                    btn.setText(data.getProgress() + "%");
                }
                callDownloadListener(1);
                break;
            case 8:
                if (btn != null) {
                    btn.setText("安装");
                }
                callDownloadListener(3);
                break;
            case 16:
                if (btn != null) {
                    btn.setText("下载失败，重新下载");
                }
                callDownloadListener(4);
                break;
            default:
                if (btn != null) {
                    btn.setText("浏览");
                }
                break;
        }
    }


    @Override
    public void setStyle(JSONObject pOption, boolean pExecStyleJSON) {
        // For native-unified ads the whole layout is rebuilt through renderByType, but only once a
        // layout exists. Otherwise the express path re-positions the attached view with the
        // parent's current values.
        if( mAdObject instanceof  NativeUnifiedADData ){//综合广告
            if (mAdRootView == null)
                return;
            renderByType();
        }else{
            addExpressAdView();
        }
    }

    /**
     * Re-applies the parent's current width, height and margins to the existing root without
     * inflating again, so text and media are kept. It returns early while no native-unified layout
     * has been built.
     */
    @Override
    public void configurationChange() {
        if (mAdRootView == null)
            return;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentView.mInnerWidth,  parentView.isLayoutAdapt ? ViewGroup.LayoutParams.WRAP_CONTENT : parentView.mInnerHeight);
        params.topMargin = parentView.mInnerTop;
        params.leftMargin = parentView.mInnerLeft;

        mAdRootView.setLayoutParams(params);
        mAdRootView.requestLayout();
    }

    @Override
    public void clearNativeViewData() {
    }

    @Override
    public Object getADData() {
        return mAdObject;
    }


    /**
     * Guards against a missing parent, so status updates with no host are dropped.
     */
    private void callDownloadListener(int status) {
        if (parentView != null) {
            parentView.callDownloadListener(status);
        }

    }



    /**
     * One listener instance is shared by every render, so after a re-render callbacks still act on
     * the current fields such as adEntry and mTvBtnText.
     */
    private NativeADEventListener mNativeADEventListener = new NativeADEventListener() {

        @Override
        public void onADExposed() {
            Logger.d(TAG, "onADExposed");

            // Exposure is reported with code 40, and the show count is saved under the DCloud ad
            // id with the "gdt" source tag.
            commitExpressData(mContext, 40, mAdpid, mDclouAdpid, adEntry);
            AdSplashUtil.saveADShowCount(mDclouAdpid, "gdt");
        }

        @Override
        public void onADClicked() {
            Logger.d(TAG, "onADClicked");

            // Click is reported with code 41, and the host is then told so it can run its own
            // click callback.
            commitExpressData(mContext, 41, mAdpid, mDclouAdpid, adEntry);
            if (parentView != null) {
                parentView.callClickedListener();
            }
        }

        @Override
        public void onADError(AdError adError) {
            Logger.d(TAG, "onADError");
        }

        @Override
        public void onADStatusChanged() {
            Logger.d(TAG, "onADStatusChanged");
            // The cast holds here because this listener is only registered in afterBindView, which
            // runs only for NativeUnifiedADData.
            updateAdAction(mTvBtnText, (NativeUnifiedADData) mAdObject);
        }
    };


    /**
     * 配置 VideoOption
     *
     * @return VideoOption 设置
     */
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0);
        builder.setAutoPlayMuted(true);
        builder.setDetailPageMuted(true);
        builder.setNeedCoverImage(true);
        builder.setNeedProgressBar(true);
        builder.setEnableDetailPage(false);
        builder.setEnableUserControl(false);
        return builder.build();
    }

    /**
     * 广告计算高度
     */
    public float getContentHeight(Context context, Object ad, int contentWidth) {
        return HeightUtil.getContentHeight(context, ad, contentWidth);
    }

    public float getTopHeight(Context context, Object ad) {
        return HeightUtil.getTopHeight(context, ad);
    }

    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    /**
     * Copies the entry's ext value into the payload only when it is non-empty, then reports with
     * the "gdt" source and the "72" tag; adEntry must be non-null.
     */
    public static void commitExpressData(Context context, Integer type, String adpid, String dclouAdpid, IAdEntry adEntry) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (!PdrUtil.isEmpty(adEntry.getExt())) {
            map.put("ext", adEntry.getExt());
        }
        commitAdData(context, type, "gdt", "72", adpid,
                dclouAdpid, map);
    }

    /**
     * Same reporting path as commitExpressData, but tagged "83" and sending the caller's map
     * unchanged, without the ext lookup.
     */
    public static void commitRewardData(Context context, Integer type, String adpid, String dclouAdpid, HashMap<String, Object> map) {
        commitAdData(context, type, "gdt", "83", adpid,
                dclouAdpid, map);
    }
}
