/*
 * Renders one ad from the torch ad library into a Weex ad container and reports its height and
 * events back to Weex. renderingBind is the entry point: for a new ad object it releases the
 * previous ad, clears the AdView and branches on the ad kind. A TorchExpressAd is rendered by the
 * library, and its view is inserted when rendering succeeds; its height is then pushed to the Weex
 * component after short delays. A TorchSemiNativeAd is inflated into one of two layouts chosen by
 * its show mode, then filled with title, description and button text. Listener fields report shows
 * and clicks through a reflective call and keep the button label in step with the download status.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ak.torch.base.listener.TorchExpressInteractionListener;
import com.ak.torch.comm.semi.ApiSemiNativeActAdapter;
import com.ak.torch.common.presenter.TorchDownloadListener;
import com.ak.torch.common.presenter.TorchEventListener;
import com.ak.torch.common.presenter.TorchVideoListener;
import com.ak.torch.core.ad.TorchExpressAd;
import com.ak.torch.core.ad.TorchSemiNativeAd;
import com.ak.torch.core.loader.TorchVideoOption;
import com.ak.torch.core.view.TorchNativeMediaView;
import com.ak.torch.core.view.TorchNativeRootView;
import com.bumptech.glide.Glide;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.RInformation;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the ad that is currently bound. Every field is overwritten on each rebind, so
 * one instance shows one ad at a time.
 */
public class AdType360 implements IAdType {
    /**
     * Identifies the bound ad. renderingBind compares it by reference, so passing the same object
     * again does no work.
     */
    public Object mAdObject;
    private WXComponent mWXComponent;
    private ViewGroup mContentRootView;
    private ImageView mImageView;
    private TorchNativeMediaView mTorchNativeMediaView;
    private AdView mAdView;//父容器
    private FrameLayout mAdRootView;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private TextView mTvBtnText;
    private Context mContext;
    private int mAdWidth;//广告容器宽度
    private IAdEntry adEntry;
    private String mAdpid;
    private String mDclouAdpid;
    private final String TAG = "AdType360";

    private TorchNativeRootView mTorchNativeRootView;

    /**
     * Binds adObject into adView and returns this instance. The view work happens only when the ad
     * object differs from the one already held. The entry's two ad ids and the entry itself are
     * kept for the listeners to report with later.
     */
    public IAdType renderingBind(Context context, AdView adView, Object adObject, IAdEntry entry, int width, WXComponent wxComponent) {
        // This is a reference comparison. A repeat call with the ad that is already shown skips
        // everything, and a first call with a null ad also does nothing, because the field starts
        // out null.
        if (mAdObject != adObject) {
            mAdView = adView;
            mContext = context;
            mAdWidth = width;
            // The previous semi-native ad is closed, or express ad destroyed, before the field is
            // overwritten; after the assignment below it can no longer be reached to release it.
            if (mAdObject != null && mAdObject instanceof TorchSemiNativeAd){
                ((TorchSemiNativeAd)mAdObject).onAdClosed();
            } else if (mAdObject instanceof TorchExpressAd){
                ((TorchExpressAd)mAdObject).destroy();
            }
            mAdObject = adObject;
            mWXComponent = wxComponent;
            // These values are read at callback time by the express and semi-native listeners.
            // Callbacks therefore report with whichever entry was bound most recently.
            mAdpid = entry.getAdpid();
            mDclouAdpid = entry.getDcloudAdpid();
            adEntry = entry;

            //移除广告容器内的所有布局
            adView.removeAllViews();
            // An object of neither type leaves the container empty after removeAllViews.
            if (adObject instanceof TorchSemiNativeAd) {
                renderByType();
            } else if (adObject instanceof TorchExpressAd) {
                addExpressAdView();
            }
        }
        return this;
    }

    /**
     * 新开draw模板
     */
    private void addExpressAdView() {
        // The listener is attached before render() is called, so the render callbacks reach it. On
        // success, the rendered view is placed into mAdView and its height is sent to Weex.
        TorchExpressAd torchExpressAd = (TorchExpressAd) mAdObject;
        torchExpressAd.setAdInteractionListener(new TorchExpressInteractionListener<TorchExpressAd>() {
            @Override
            public void onAdRenderSuccess(TorchExpressAd ad, View view) {
                Logger.d("AdType360", "onAdRenderSuccess1 "+ad.getAdView().getHeight() +" = "+view.getHeight() + " = "+((ViewGroup)view).getChildAt(0).getHeight() );
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The rendered view wraps its content inside a LinearLayout. That LinearLayout is
                // added to mAdView with full width and a fixed height of 2000 pixels.
                LinearLayout linearLayout = new LinearLayout(mContext);
                mAdView.addView(linearLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
                linearLayout.addView(view,params);
                // The height read is posted with a 200 ms delay, because a newly added view
                // reports zero height until a layout pass has run.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("AdType360", "RenderStatusReceiver onAdRenderSuccess2 height "+view.getHeight()+" = "+view.getMeasuredHeight()  + " = "+view.getLayoutParams().height);
                        // Only a DCWXAd component receives fireHeight. setStyleHeight on the
                        // bridge is sent for any component, using the component's instance id and
                        // ref.
                        if (mWXComponent instanceof DCWXAd) {
                            ((DCWXAd)mWXComponent).fireHeight(ad.getAdView().getHeight());
                        }
                        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(),
                                view.getHeight());
                    }

                }, 200);
            }

            // A failed render is only logged. No view is added and no height is reported, so the
            // container stays as removeAllViews left it.
            public void onAdRenderFailed(int code, String message) {
                Logger.d("AdType360", "onAdRenderFailed "+code +" = "+ message);
            }

            @Override
            public void onAdShow(TorchExpressAd ad) {
                // firstChild is used only in the log line. It assumes the ad view is a ViewGroup
                // with at least one child.
                View firstChild = ((ViewGroup)ad.getAdView()).getChildAt(0);
                Logger.d("AdType360", "onAdShow "+ad.getAdView().getHeight() + " = "+ firstChild.getHeight());
                // This is a second height report, made 500 ms after the show. It uses the ad's own
                // view, not the view passed to onAdRenderSuccess.
                ad.getAdView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("AdType360", "RenderStatusReceiver onAdShow height "+ad.getAdView().getHeight()+" = "+ad.getAdView().getMeasuredHeight());
                        if (mWXComponent instanceof DCWXAd) {
                            ((DCWXAd)mWXComponent).fireHeight(ad.getAdView().getHeight());
                        }
                        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(),
                                ad.getAdView().getHeight());

                    }

                }, 500);

                // The show is reported through a reflective call with code 40, the same call and
                // code that the semi-native onAdShow uses. Clicks use 41.
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null, new Class[]{
                        Context.class,Integer.class,String.class,String.class,IAdEntry.class},new Object[]{mContext,40,mAdpid,mDclouAdpid,adEntry});
                // This records one show for the dcloud ad id under the "360" tag.
                AdSplashUtil.saveADShowCount(mDclouAdpid,"360");

            }

            @Override
            public void onAdClose(TorchExpressAd ad) {
                // On close, the ad is destroyed and the container is emptied. A height of 0 goes
                // to Weex so that the component collapses, and then the dislike listener is
                // notified with an empty reason.
                Logger.d("AdType360", "onAdClose "+ad.getAdView().getHeight());
                torchExpressAd.destroy();
                mAdView.removeAllViews();
                if (mWXComponent instanceof DCWXAd) {
                    ((DCWXAd)mWXComponent).fireHeight(0);
                }
                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(),
                        0);
                if (mAdView.mOnDislikeListener != null) {
                    mAdView.mOnDislikeListener.onDislike("");
                }
            }

            @Override
            public void onAdClick(TorchExpressAd ad) {
                Logger.d("AdType360", "onAdClick "+ad.getAdView().getHeight());
                // A click on the express ad is reported with code 41. Semi-native ads report it
                // from onAdCreativeClick rather than onAdClick.
                PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null, new Class[]{
                        Context.class,Integer.class,String.class,String.class,IAdEntry.class},new Object[]{mContext,41,mAdpid,mDclouAdpid,adEntry});
            }
        });
        torchExpressAd.render();
    }

    /**
     * The three height getters delegate to Height360Util. The bind methods call them to size the
     * media area.
     */
    @Override
    public float getContentHeight(Context context, Object adObject, int adWidth) {
        return Height360Util.getContentHeight(context, adObject, adWidth);
    }

    @Override
    public float getTopHeight(Context context, Object adObject) {
        return Height360Util.getTopHeight(context, adObject);
    }

    @Override
    public float getBottomHeight(Context context) {
        return Height360Util.getBottomHeight(context);
    }

    @Override
    public float getTotalHeight(Context context, Object adObject, int adWidth) {
        return 0;
    }

    /**
     * Builds the semi-native view. The bind method for the show mode inflates the layout and sets
     * the view fields. This method then adds that layout to mAdView, sets the texts and attaches
     * the event and download listeners. The unknown-mode return happens before any view is added.
     */
    private void renderByType() {
        TorchSemiNativeAd adObject = (TorchSemiNativeAd)mAdObject;
        int mode = adObject.getShowMode();
        // Show mode 10 binds the large-image layout and 13 the video layout. Any other mode has no
        // layout and draws nothing: the container stays empty, as for an unknown ad kind.
        switch (mode) {
            case 10:
                bindLargeImageAd();
                break;
            case 13:
                bindVideoImageAd();
                break;
            default:
                return;
        }

        // The inflated root gets full width and wraps its content in height. Its real height comes
        // from the media area that the bind method sized.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdView.addView(mAdRootView, params);
        mTvTitle.setText(adObject.getTitle());
        mTvDesc.setText(adObject.getDescription());
        Logger.d("AdView", "renderingBind inner 2 ");
        // 2 为下载类广告
        if (adObject.getActionType() != 2) {
            // A non-download ad shows its own button text. A download ad shows the label for its
            // current app status; for example, status 3 gives the install label.
            mTvBtnText.setText(adObject.getButtonText());
        } else {
            mTvBtnText.setText(getDownLoadStatus(adObject));
        }

        //设置广告生命周期回调
        adObject.setEventListener(eventListener);

        //设置下载状态回调
        adObject.setDownloadListener(downloadListener);
    }


    /**
     * 大图 R.layout.ad_360_large_pic
     */
    private void bindLargeImageAd() {
        TorchSemiNativeAd adObject = (TorchSemiNativeAd)mAdObject;
        // The layout is inflated with no parent. Its final layout params come from the addView
        // call in renderByType.
        mAdRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_360_large_pic"), null);
        TorchNativeRootView torchNativeRootView = (TorchNativeRootView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "native_root"));
        mContentRootView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "rootWrapper_360"));
        mImageView = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText= mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        // Both the creative button and the content wrapper are registered with the library as
        // click targets for this ad.
        List<View> clickableView = new ArrayList<>();
        clickableView.add(mTvBtnText);
        clickableView.add(mContentRootView);
        adObject.bindAdToView(torchNativeRootView, clickableView);
        mTvTitle.setText(adObject.getTitle());
        mTvDesc.setText(adObject.getDescription());


        // The cast expects the image's parent in ad_360_large_pic to be a RelativeLayout. Only the
        // height is changed; the width comes from the layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        // The height is truncated to whole pixels: a content height of 180.7 becomes 180.
        layoutParams.height = (int) (contentHeight);
        mImageView.setLayoutParams(layoutParams);
        // Glide loads the content image URL into the image view after it has been sized, so the
        // image fills the computed height.
        Glide.with(mContext)
                .load(adObject.getContentImg())
                .into(mImageView);
    }

    /**
     * 视频大图 R.layout.ad_360_large_video
     */
    private void bindVideoImageAd() {
        TorchSemiNativeAd adObject = (TorchSemiNativeAd)mAdObject;
        // The video options and video listener are set on the ad first, before the layout is
        // inflated and before bindMediaView.
        setVideoOption(adObject);
        mAdRootView = (FrameLayout) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_360_large_video"), null);
        TorchNativeRootView torchNativeRootView = (TorchNativeRootView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "native_root"));
        mContentRootView = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "rootWrapper_360"));
        mTorchNativeMediaView = (TorchNativeMediaView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText= mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));

        List<View> clickableView = new ArrayList<>();
        // Only the content wrapper is registered as clickable here; the button is not added in the
        // video layout.
        clickableView.add(mContentRootView);
        adObject.bindAdToView(torchNativeRootView, clickableView);
        mTvTitle.setText(adObject.getTitle());
        mTvDesc.setText(adObject.getDescription());


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTorchNativeMediaView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, mAdObject, mAdWidth);
        getTopHeight(mContext, mAdObject);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight );
        mTorchNativeMediaView.setLayoutParams(layoutParams);
        // The media view is bound last, after its height is set from the content height, so
        // playback starts in a view that is already sized.
        adObject.bindMediaView(mTorchNativeMediaView);
    }

    private void setVideoOption(TorchSemiNativeAd adObject) {
        TorchVideoOption.Builder builder = new TorchVideoOption.Builder();
        // The options set a "view more" label text, start playback automatically and keep the
        // sound off.
        builder.setLabelText("查看更多");
        builder.setAutoPlay(true);
        builder.setSound(false);
        adObject.setVideoOption(builder.build());
        adObject.setVideoListener(this.videoListener);
    }

    /**
     * Maps the ad's app download status (0 to 6) to a fixed label for the button. The download
     * listener and renderByType use it to refresh mTvBtnText.
     */
    private String getDownLoadStatus(TorchSemiNativeAd adObject) {
        String text;
        switch (adObject.getAPPStatus()) {
            case 0:
                text = "立即下载";
                break;

            case 1:
                text = "下载中";
                break;

            case 2:
                text = "继续";
                break;

            case 3:
                text = "点击安装";
                break;

            case 4:
                text = "下载失败";
                break;

            case 5:
                text = "下载取消";
                break;

            case 6:
                text = "已安装";
                break;

            // For any status outside 0 to 6, the ad's own button text is used, so the button is
            // never left without a label.
            default:
                text = adObject.getButtonText();
                break;
        }
        return text;
    }

    /**
     * This listener is created once per instance and attached to every semi-native ad bound. It
     * reads mContext, the ad ids and adEntry when a callback fires, not when it is created.
     */
    private TorchEventListener eventListener = new TorchEventListener<ApiSemiNativeActAdapter>() {

        @Override
        public void onAdShow(ApiSemiNativeActAdapter nativeAdDataRef) {
            Logger.d("AdFlowView", "onAdShow");
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null, new Class[]{
                    Context.class,Integer.class,String.class,String.class,IAdEntry.class},new Object[]{mContext,40,mAdpid,mDclouAdpid,adEntry});
            AdSplashUtil.saveADShowCount(mDclouAdpid,"360");
        }

        @Override
        public void onAdClick(ApiSemiNativeActAdapter nativeAdDataRef) {
            // A click is only logged here; the click report is sent from onAdCreativeClick.
            Logger.d("AdFlowView", "onAdClick");
        }

        @Override
        public void onAdCreativeClick(ApiSemiNativeActAdapter nativeAdDataRef) {
            Logger.d("AdFlowView", "onAdCreativeClick");
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.juhe360.AD360FlowView", "commitExpressData", null, new Class[]{
                    Context.class,Integer.class,String.class,String.class,IAdEntry.class},new Object[]{mContext,41,mAdpid,mDclouAdpid,adEntry});
        }

    };

    /**
     * Each download event refreshes the button label from the ad's current status and forwards
     * that status to callDownloadListener. All of the callbacks follow the same pattern.
     */
    private TorchDownloadListener downloadListener = new TorchDownloadListener<ApiSemiNativeActAdapter>() {
        @Override
        public void onDownloadStart(ApiSemiNativeActAdapter nativeAdDataRef) {
            // mTvBtnText stays null until a semi-native layout has been bound, so events that come
            // before that update nothing on screen.
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef));
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());
        }

        @Override
        public void onDownloadProgress(ApiSemiNativeActAdapter nativeAdDataRef, int progress) {
            if (mTvBtnText != null) {
                // Progress is added after the status label: status 1 at 35 gives the downloading
                // label, a full-width colon, then "35%".
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef) + "："+progress+"%");
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());
        }

        @Override
        public void onDownloadCompleted(ApiSemiNativeActAdapter nativeAdDataRef) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef));
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());
        }

        @Override
        public void onDownloadFailed(ApiSemiNativeActAdapter nativeAdDataRef) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef));
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());
        }

        @Override
        public void onDownloadCanceled(ApiSemiNativeActAdapter nativeAdDataRef) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef));
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());
        }

        @Override
        public void onDownloadPaused(ApiSemiNativeActAdapter nativeAdDataRef) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef));
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());
        }

        @Override
        public void onDownloadContinued(ApiSemiNativeActAdapter nativeAdDataRef) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef));
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());
        }

        @Override
        public void onInstallCompleted(ApiSemiNativeActAdapter nativeAdDataRef, String packageName) {
            if (mTvBtnText != null) {
                mTvBtnText.setText(getDownLoadStatus(nativeAdDataRef));
            }
            callDownloadListener(nativeAdDataRef.getAPPStatus());

        }

    };

    //下载状态回调
    private JsDownloadListener mJsDownloadListener;

    private interface JsDownloadListener {
        void onDownloadListener(int status);
    }

    /**
     * Forwards the status when a JS download listener has been set; otherwise it does nothing.
     */
    private void callDownloadListener(int status) {
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(status);
        }
    }

    /**
     * Every video callback only writes a log line. It is attached through setVideoOption before
     * the media view is bound.
     */
    private TorchVideoListener videoListener = new TorchVideoListener<ApiSemiNativeActAdapter>() {
        @Override
        public void onVideoLoad(ApiSemiNativeActAdapter adData) {
            Logger.d("AdFlowView", "onVideoLoad");
        }

        @Override
        public void onVideoError(ApiSemiNativeActAdapter adData, int errorCode, String message) {
            Logger.d("AdFlowView", "onVideoError");
        }

        @Override
        public void onVideoStart(ApiSemiNativeActAdapter adData) {
            Logger.d("AdFlowView", "onVideoStart");
        }

        @Override
        public void onVideoPaused(ApiSemiNativeActAdapter adData) {
            Logger.d("AdFlowView", "onVideoPaused");
        }

        @Override
        public void onVideoContinue(ApiSemiNativeActAdapter adData) {
            Logger.d("AdFlowView", "onVideoContinue");
        }

        @Override
        public void onVideoCompleted(ApiSemiNativeActAdapter adData) {
            Logger.d("AdFlowView", "onVideoCompleted");
        }

    };
}
