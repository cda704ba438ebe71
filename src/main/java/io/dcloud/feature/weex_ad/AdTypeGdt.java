/*
 * Shows one ad inside an AdView and reports its lifecycle to the Weex side. A unified native ad is
 * inflated into one of four layouts chosen by its pattern type, then filled with text, images or
 * video and given a click and exposure listener. An express ad view is only rendered here; its
 * render, exposure, click and close news arrives later as broadcasts on action "io.dcloud.ad.gdt".
 * A receiver registered for each express ad handles these by placing the view, measuring it and
 * pushing the height to the component. renderingBind must run before anything else, since every
 * other method reads the fields it sets, and destroy unregisters the receiver.
 */
package io.dcloud.feature.weex_ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dmcbig.mediapicker.utils.ScreenUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.JSUtil;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.gdt.HeightUtil;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//渲染gdt类型广告数据
public class AdTypeGdt implements IAdType {
    private static final String TAG = "AdTypeGdt";
    // Context.RECEIVER_NOT_EXPORTED
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
    /**
     * Context from the last renderingBind call; used for inflation, Glide, and registering and
     * unregistering the receiver.
     */
    private Context mContext;
    private NativeAdContainer mAdRootView;
    private ImageView mImageView;
    private TextView mTvTitle;
    private TextView mTvDesc;
    /**
     * Ad currently bound; compared by identity in renderingBind and read again later by the event
     * listener and the broadcast receiver.
     */
    public Object mAdObject;
    private TextView mTvBtnText;
    /**
     * Width passed to HeightUtil.getContentHeight to size the main image or video area.
     */
    private int mAdWidth;
    /**
     * Container that receives the inflated layout or the express ad view; cleared on each new
     * bind.
     */
    private AdView mAdView;
    /**
     * Non-null only after an express ad has been bound; destroy checks it before unregistering.
     */
    private RenderStatusReceiver mRenderStatusReceiver;
    private IntentFilter intentFilter;
    /**
     * Both ids are forwarded with every exposure and click report and keyed into the show counter.
     */
    private String mAdpid;
    private String mDclouAdpid;
    /**
     * Replaced on each setDownloadListener call, so only the latest JS callback is kept.
     */
    private JsDownloadListener mJsDownloadListener;
    /**
     * Weex component that receives the "adclicked" event and the measured height.
     */
    private WXComponent mWXComponent;
    private IAdEntry adEntry;

    /**
     * Returns this in every case; an adObject that is neither ad type leaves adView empty after
     * the removeAllViews call.
     */
    public IAdType renderingBind(Context context, AdView adView, Object adObject, IAdEntry adEntry, int oneScreenWidth, WXComponent wxComponent) {
        if (mAdObject == adObject) {
            //缓存广告数据恰巧是显示的就走这个
            return this;
        }
        mAdView = adView;
        mContext = context;
        mAdWidth = oneScreenWidth;
        mAdObject = adObject;
        mWXComponent = wxComponent;
        mAdpid = adEntry.getAdpid();
        mDclouAdpid = adEntry.getDcloudAdpid();
        this.adEntry = adEntry;
        // Runs after the identity check, so rebinding the same object keeps the existing views
        // instead of clearing them.
        adView.removeAllViews();
        if (adObject instanceof NativeUnifiedADData) {
            renderByType();
        } else if (adObject instanceof NativeExpressADView) {
            // The receiver an earlier express ad registered is released before a new one.
            destroy();
            mRenderStatusReceiver = new RenderStatusReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("io.dcloud.ad.gdt");
            // From API 33 on, the receiver is registered with the not-exported flag, so only
            // broadcasts from this app reach it.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(mRenderStatusReceiver, intentFilter, RECEIVER_NOT_EXPORTED_FLAG);
            } else {
                mContext.registerReceiver(mRenderStatusReceiver, intentFilter);
            }
            // Only starts rendering; the view is added to mAdView later, when the receiver gets
            // onRenderSuccess for this ad.
            addExpressAdView();
        }
        return this;
    }

    /**
     * The three height helpers delegate to HeightUtil so the layout and any external height
     * calculation use the same numbers.
     */
    @Override
    public float getTopHeight(Context context, Object adObject) {
        return HeightUtil.getTopHeight(context, adObject);
    }

    @Override
    public float getContentHeight(Context context, Object adObject, int oneScreenWidth) {
        return HeightUtil.getContentHeight(context, adObject, oneScreenWidth);
    }

    @Override
    public float getBottomHeight(Context context) {
        return HeightUtil.getBottomHeight(context);
    }

    @Override
    public float getTotalHeight(Context context, Object adObject, int oneScreenWidth) {
        return 0;
    }

    private void addExpressAdView() {
        NativeExpressADView expressAd = (NativeExpressADView) mAdObject;
        expressAd.render();
    }

    private void renderByType() {
        NativeUnifiedADData adData = (NativeUnifiedADData) this.mAdObject;
        // Set before the layout is bound, so download-status changes reported at any point update
        // the button text.
        adData.setNativeAdEventListener(mNativeADEventListener);
        // Types outside 1 to 4 inflate no layout, so mAdRootView and mTvBtnText keep whatever an
        // earlier bind left there.
        int type = adData.getAdPatternType();
        switch (type) {
            case 1://大图
                bindLargeImageAd();
                break;
            case 2://视频广告
                bindVideoImageAd();
                break;
            case 3://三小图
                bindGroupImageAd();
                break;
            case 4://小图
                bindSmallImageAd();
                break;
        }
        // Runs after the switch because the bind methods are what assign mTvBtnText.
        updateAdAction(mTvBtnText, adData);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Logger.d("adadad", "renderingBind inner 4 " );
        // Width fills the parent and height wraps the content, so the inflated layout decides the
        // final height.
        mAdView.addView(mAdRootView, layoutParams);
    }

    private void commonBindView() {
        // Looks up an optional "adText" view and hides it; layouts without that id are left
        // unchanged.
        TextView adText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "adText"));
        if (adText != null) {
            adText.setVisibility(View.GONE);
        }
    }

    private void bindLargeImageAd() {
        NativeUnifiedADData adData = (NativeUnifiedADData) this.mAdObject;
        // Inflated with a null parent; the layout params are supplied when renderByType adds it to
        // mAdView.
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_pic"), null);
        commonBindView();
        mImageView = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        // Only the root wrapper is handed to the SDK as clickable, so a click anywhere inside it
        // counts as an ad click.
        List<View> clickableViewList = new ArrayList<>();
        clickableViewList.add(rootWrapper);
        adData.bindAdToView(mContext, mAdRootView, null, clickableViewList);
        mTvTitle.setText(adData.getTitle());
        mTvDesc.setText(adData.getDesc());
        // The cast requires the image to sit in a RelativeLayout in the inflated layout; its
        // height is then forced to the computed content height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, adData, mAdWidth);
        getTopHeight(mContext,adData);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight);
        mImageView.setLayoutParams(layoutParams);
        // Glide loads the single image URL asynchronously into the resized view.
        Glide.with(mContext).load(adData.getImgUrl()).into(mImageView);
    }

    private void bindSmallImageAd() {
        NativeUnifiedADData adData = (NativeUnifiedADData) this.mAdObject;
        // Same steps as the large-image binding, differing only in the layout resource inflated.
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_small_pic"), null);
        commonBindView();
        mImageView = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickableViewList = new ArrayList<>();
        clickableViewList.add(rootWrapper);
        adData.bindAdToView(mContext, mAdRootView, null, clickableViewList);
        mTvTitle.setText(adData.getTitle());
        mTvDesc.setText(adData.getDesc());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, adData, mAdWidth);
        getTopHeight(mContext,adData);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight);
        mImageView.setLayoutParams(layoutParams);
        Glide.with(mContext).load(adData.getImgUrl()).into(mImageView);
    }

    private void bindGroupImageAd() {
        NativeUnifiedADData adData = (NativeUnifiedADData) this.mAdObject;
        // The group layout has no title view, so mTvTitle is not updated here.
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_group_pic"), null);
        commonBindView();
        ImageView imageView1 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image1"));
        ImageView imageView2 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image2"));
        ImageView imageView3 = (ImageView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_image3"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickableViewList = new ArrayList<>();
        clickableViewList.add(rootWrapper);
        adData.bindAdToView(mContext, mAdRootView, null, clickableViewList);
        mTvDesc.setText(adData.getDesc());
        // Only the third image receives the computed content height; the first two keep the height
        // set in the layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
        float contentHeight = getContentHeight(mContext, adData, mAdWidth);
        getTopHeight(mContext,adData);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight);
        imageView3.setLayoutParams(layoutParams);
        List<String> imgList = adData.getImgList();
        // Each image view shows the URL at its index; a list of fewer than three URLs leaves the
        // remaining views empty.
        if (imgList != null && !imgList.isEmpty()) {
            Glide.with(mContext).load(imgList.get(0)).into(imageView1);
            if (imgList.size() > 1) {
                Glide.with(mContext).load(imgList.get(1)).into(imageView2);
            }
            if (imgList.size() > 2) {
                Glide.with(mContext).load(imgList.get(2)).into(imageView3);
            }
        }
    }

    private void bindVideoImageAd() {
        NativeUnifiedADData adData = (NativeUnifiedADData) this.mAdObject;
        // Unlike the image layouts, the content area here is a MediaView that the SDK plays the
        // video into.
        mAdRootView = (NativeAdContainer) LayoutInflater.from(mContext).inflate(RInformation.getInt(mContext, "layout", "ad_gdt_large_video"), null);
        commonBindView();
        MediaView mediaView =(MediaView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "iv_listitem_video"));
        mTvTitle = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_title"));
        mTvDesc = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "tv_listitem_ad_desc"));
        mTvBtnText = (TextView) mAdRootView.findViewById(RInformation.getInt(mContext, "id", "btn_listitem_creative"));
        View rootWrapper = mAdRootView.findViewById(RInformation.getInt(mContext, "id", "gdt_rootWrapper"));
        List<View> clickableViewList = new ArrayList<>();
        clickableViewList.add(rootWrapper);
        adData.bindAdToView(mContext, mAdRootView, null, clickableViewList);
        mTvTitle.setText(adData.getTitle());
        mTvDesc.setText(adData.getDesc());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
        float contentHeight = getContentHeight(mContext, adData, mAdWidth);
        getTopHeight(mContext,adData);
        getBottomHeight(mContext);
        layoutParams.height = (int) (contentHeight );
        mediaView.setLayoutParams(layoutParams);
        // The video listener only logs each stage; playback state is not passed on to the
        // component or to JS.
        adData.bindMediaView(mediaView, getVideoOption(),new NativeADMediaListener(){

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
                Logger.d(TAG, "onVideoReady");
            }

            @Override
            public void onVideoLoaded(int i) {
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
    }

    /**
     * Builds a new option on each call; it is static so other code can reuse the same video
     * settings.
     */
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0)//仅在Wi-Fi网络条件下自动播放 NATIVE_VIDEO 视频位有效
                .setAutoPlayMuted(true)//设置自动播放时是否静音 NATIVE_VIDEO 视频位有效
                .setDetailPageMuted(true)//设置视频详情页是否静音 NATIVE_VIDEO 和 NATIVE_INTERSTITIAL_VIDEO 视频位有效
                .setNeedCoverImage(true)//设置是否需要视频封面图片 NATIVE_VIDEO 和 NATIVE_INTERSTITIAL_VIDEO 视频位有效
                .setNeedProgressBar(true)//设置是否需要显示视频底部进度条 NATIVE_VIDEO 和 NATIVE_INTERSTITIAL_VIDEO 视频位有效
                .setEnableDetailPage(false)//设置是否可以点击视频进入详情页 NATIVE_VIDEO 视频位有效
                .setEnableUserControl(false);//设置是否允许暂停播放按钮 NATIVE_VIDEO 和 NATIVE_INTERSTITIAL_VIDEO 视频位有效
        return builder.build();
    }

    /**
     * Attached to every unified ad in renderByType; exposure and click are reported through the
     * same commitExpressData path the express receiver uses.
     */
    private NativeADEventListener mNativeADEventListener = new NativeADEventListener() {
        @Override
        public void onADExposed() {
            Logger.d(TAG, "onADExposed");
            // Calls commitExpressData by reflection, using the class name and no target instance,
            // with code 40 on exposure and the ad's two ids.
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtFlowView",
                    "commitExpressData", null,
                    new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class},
                    new Object[]{mContext, 40, mAdpid, mDclouAdpid, adEntry});
            // Counts the impression under mDclouAdpid with the "gdt" tag; the express exposure
            // path does not do this.
            AdSplashUtil.saveADShowCount(mDclouAdpid, "gdt");//统计广告数据
        }

        @Override
        public void onADClicked() {
            Logger.d(TAG, "onADClicked");
            // Same reflective report as exposure, but with code 41, then the click is forwarded to
            // the Weex component if one is set.
            PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtFlowView",
                    "commitExpressData", null,
                    new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class},
                    new Object[]{mContext, 41, mAdpid, mDclouAdpid, adEntry});
            if (mWXComponent != null) {
                mWXComponent.fireEvent("adclicked");
            }
        }

        @Override
        public void onADError(AdError adError) {
            Logger.d(TAG, "onADError");

        }

        @Override
        public void onADStatusChanged() {
            // Reads mAdObject when the callback fires, so the button reflects the download state
            // of the ad bound at that moment.
            NativeUnifiedADData adData = (NativeUnifiedADData) AdTypeGdt.this.mAdObject;
            Logger.d(TAG, "onADStatusChanged");
            updateAdAction(mTvBtnText, adData);
        }
    };

    /**
     * Static and null-safe for the TextView, so it can run before a layout has set mTvBtnText.
     */
    public static void updateAdAction(TextView tv, NativeUnifiedADData ad) {
        // Non-app ads always get the browse label, whatever their app status is.
        if (!ad.isAppAd()) {
            if (tv != null) {
                tv.setText("浏览");
            }
            return;
        }
        // Each known app status sets its own label; any other status falls back to the same browse
        // label as a non-app ad.
        switch (ad.getAppStatus()) {
            case 0:
                if (tv != null) {
                    tv.setText("下载");
                }
                break;
            case 1:
                if (tv != null) {
                    tv.setText("启动");
                }
                break;
            case 2:
                if (tv != null) {
                    tv.setText("更新");
                }
                break;
            case 4:
                if (tv != null) {
                    // Shows the download progress as a percentage; for example, progress 37 gives
                    // "37%".
                    tv.setText(ad.getProgress() + "%");
                }
                break;
            case 8:
                if (tv != null) {
                    tv.setText("安装");
                }
                break;
            case 16:
                if (tv != null) {
                    tv.setText("下载失败，重新下载");
                }
                break;
            default:
                if (tv != null) {
                    tv.setText("浏览");
                }
                break;
        }
    }

    /**
     * No-op until setDownloadListener has stored a listener.
     */
    private void callDownloadListener(int status) {
        if (mJsDownloadListener != null) {
            mJsDownloadListener.onDownloadListener(status);
        }
    }

    public void setDownloadListener(final IWebview pWebViewImpl, final String[] pJsArgs) {
        // The listener captures the webview and argument array; pJsArgs must have at least three
        // entries, because index 2 is read as the callback id.
        mJsDownloadListener = new JsDownloadListener() {
            @Override
            public void onDownloadListener(int status) {
                String cbId = pJsArgs[2];
                // The payload is a JSON object with one field; status 8, for example, is sent as
                // {"status":8}.
                JSONObject result = new JSONObject();
                int code = JSUtil.OK;
                try {
                    result.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Always reports JSUtil.OK; the status value inside the JSON carries the actual
                // state.
                JSUtil.execCallback(pWebViewImpl, cbId, result.toString(), code, true, true);
            }
        };
    }

    private interface JsDownloadListener {
        void onDownloadListener(int status);
    }

    /**
     * Inner class so it can read the current ad, view and component; one instance is registered
     * for each express ad bind.
     */
    public class RenderStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver stays registered after a unified ad replaces the express ad (until
            // destroy or the next express ad); no broadcast is meant for a unified ad.
            if (!(mAdObject instanceof NativeExpressADView)) {
                return;
            }
            NativeExpressADView adView = (NativeExpressADView) mAdObject;
            String receiverMsg = intent.getStringExtra("status");
            // A broadcast counts only if its hashCode extra matches the current express view, so
            // messages for other ads, or missing extras (default 0), are ignored.
            int hashCode = intent.getIntExtra("hashCode", 0);
            if (receiverMsg == null || hashCode != adView.hashCode()) {
                return;
            }
            switch (receiverMsg) {
                case "onRenderSuccess":
                    // A destroyed component gets no view; the check runs before any layout work.
                    if (mWXComponent.isDestoryed()) {
                        return;
                    }
                    Logger.d(TAG, "RenderStatusReceiver onRenderSuccess");
                    // Adds the view at full screen height first so the express content can lay out
                    // before its real height is known.
                    int screenHeight = ScreenUtils.getScreenHeight(mAdView.getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
                    // The view can only have one parent, so any earlier parent is emptied before
                    // the view is added here.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeAllViews();
                    }
                    mAdView.addView(adView, layoutParams);
                    // Waits 250 ms so the express content has been laid out and getHeight returns
                    // its rendered size.
                    adView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mWXComponent == null || mWXComponent.isDestoryed() || mWXComponent.getInstance() == null) {
                                return;
                            }
                            Logger.d(TAG, "RenderStatusReceiver onRenderSuccess");
                            try {
                                // The content is taken as the first child of the express view's
                                // first child; a MediaView there is replaced by its parent so the
                                // whole ad block is measured.
                                View contentView = ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
                                if (contentView instanceof MediaView) {
                                    contentView = (View) contentView.getParent();
                                }
                                int measuredHeight = contentView.getHeight();
                                if (mWXComponent instanceof DCWXAd) {
                                    ((DCWXAd) mWXComponent).fireHeight(measuredHeight);
                                }
                                // The measured height, say 600, becomes the view's height and the
                                // Weex style height, replacing the screen-height placeholder.
                                adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight));
                                // Any exception in this measuring, such as a missing child or a
                                // failed cast, is caught, leaving the view at screen height.
                                WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), measuredHeight);
                            } catch (Exception e) {
                                //nothing
                            }
                        }
                    }, 250);
                    break;
                case "onADExposure":
                    Logger.d(TAG, "RenderStatusReceiver onADExposure");
                    // Express exposure sends code 40 through the same reflective call as the
                    // unified path, but does not update the show counter.
                    PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtFlowView",
                            "commitExpressData", null,
                            new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class},
                            new Object[]{mContext, 40, mAdpid, mDclouAdpid, adEntry});
                    break;
                case "onADClicked":
                    // Fires the click event to the component before reporting code 41.
                    if (mWXComponent != null) {
                        mWXComponent.fireEvent("adclicked");
                    }
                    PlatformUtil.invokeMethod("io.dcloud.feature.ad.gdt.ADGdtFlowView",
                            "commitExpressData", null,
                            new Class[]{Context.class, Integer.class, String.class, String.class, IAdEntry.class},
                            new Object[]{mContext, 41, mAdpid, mDclouAdpid, adEntry});
                    break;
                // Closing collapses the ad by sending height 0 to both the component and the Weex
                // style, then notifies any dislike listener with an empty reason.
                case "onADClosed":
                    Logger.d(TAG, "RenderStatusReceiver onADExposure");
                    if (mWXComponent instanceof DCWXAd) {
                        ((DCWXAd) mWXComponent).fireHeight(0);
                    }
                    WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(), mWXComponent.getRef(), 0);
                    if (mAdView.mOnDislikeListener != null) {
                        mAdView.mOnDislikeListener.onDislike("");
                    }
                    break;
            }
        }
    }

    /**
     * Also called by renderingBind before each new express ad registers its receiver.
     */
    protected void destroy() {
        // Only an express ad registers the receiver; an instance that never bound one has none.
        if (mRenderStatusReceiver != null) {
            mContext.unregisterReceiver(mRenderStatusReceiver);
        }
    }
}
