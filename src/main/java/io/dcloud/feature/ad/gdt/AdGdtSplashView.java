/*
 * Hosts the splash screen while an ad from the com.qq.e SDK is fetched and shown. initView builds
 * a branded layout with an inner frame that AdGdtHandler passes to showAd. Two signals end it:
 * onWillCloseSplash when the app is ready, and closeAdImmediately from the handler's ad events.
 * Both lead to onFinishShow, which notifies the callback once and detaches from the handler.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.internal.splash.ISplash;

import java.util.ArrayList;
import java.util.List;

public class AdGdtSplashView extends FrameLayout implements ISplash {

    Activity mActivity;
    AdGdtHandler mAdGdtHandler;
    ICallBack mCallBack;

    boolean isSplashClose = false;
    /**
     * Set by the handler when the ad presents; read by imm().
     */
    public boolean mIsAdViewShow = false;
    /**
     * Set once an ad event has closed the view, so a later onWillCloseSplash finishes at once
     * instead of waiting.
     */
    boolean isAdCloseImmediately = false;

    TextView mSkipView;
    public FrameLayout mSplashViewContainer;
    ViewGroup mMainView;
    View bottomIcon;


    public AdGdtSplashView(Activity context, AdGdtHandler adGdtHandler) {
        super(context);
        mActivity = context;
        mAdGdtHandler = adGdtHandler;
        initView();
    }

    public AdGdtSplashView(Activity context, AdGdtHandler adGdtHandler, ICallBack callback) {
        this(context, adGdtHandler);
        mCallBack = callback;
    }

    public void setCallBack(ICallBack callback) {
        mCallBack = callback;
    }

    private void initView() {
        mIsAdViewShow = false;
        isAdCloseImmediately = false;
        View mContentView = LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity, "layout", "ad_dcloud_splash"), null);
        // Background comes from the handler's configured color.
        mContentView.setBackgroundColor(mAdGdtHandler.getBgColor());
        addView(mContentView);
        ViewGroup imageContainer = mContentView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_splash_container"));

        Drawable icon = mAdGdtHandler.getIcon();
        bottomIcon = mContentView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_splash_bottom_bar"));
        // With no configured icon, the app's own icon and name are shown; with one, only that icon
        // is shown.
        if (icon == null) {
            ImageView icon_single = (ImageView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon_single"));
            icon_single.setVisibility(View.GONE);
            ((ImageView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon"))).setImageDrawable(AdSplashUtil.getApplicationIcon(mActivity));
            ((TextView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_name"))).setText(AdSplashUtil.getApplicationName(mActivity));

        } else {
            ImageView icon_single = (ImageView) findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon_single"));
            icon_single.setVisibility(View.VISIBLE);
            icon_single.setImageDrawable(icon);
            findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_name")).setVisibility(View.GONE);
            findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_icon")).setVisibility(View.GONE);
        }
        mMainView = (ViewGroup) LayoutInflater.from(mActivity).inflate(RInformation.getInt(mActivity, "layout", "ad_dcloud_main"), null);
        imageContainer.addView(mMainView);

        // The SDK draws the ad into this frame; onFinishShow clears it.
        mSplashViewContainer = mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));
        mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_adtext")).setVisibility(View.GONE);
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
    }

    @Override
    public void setNameText(String name) {

    }

    public void onBack() {
    }

    /**
     * Finishes now if the fetch began at least 4.5 s ago and the ad has not appeared, or if an ad
     * event already asked to close. Otherwise the view stays until closeAdImmediately is called.
     * Example: with the pull at 0 ms and the app ready at 3000 ms with no ad shown, it waits; if
     * the app is ready at 5000 ms, it finishes.
     */
    public void onWillCloseSplash() {
        Logger.d("onWillCloseSplash", "APP初始化逻辑完成调用");
        isSplashClose = true;
        if (imm()) {
            onFinishShow();
        }else if(isAdCloseImmediately){
            onFinishShow();
        }
    }

    public void closeAdImmediately() {
        isAdCloseImmediately = true;
        onFinishShow();
    }


    // 拉取已超过4.5秒且广告仍未展示
    private boolean imm() {
        // Once onFinishShow has cleared mAdGdtHandler, this is always false.
        return mAdGdtHandler != null && (System.currentTimeMillis() - mAdGdtHandler.sPullBeginTime) >= 4500
                && !mIsAdViewShow;
    }

    // 移除广点通留在 DecorView 上的视图，再通知回调并释放引用
    private void onFinishShow() {
        try {
            // Direct children of the decor view with id 8 and exactly this class name are
            // collected first and removed afterwards, because removing while indexing would skip
            // children. Failures here are ignored so the callback still runs.
            String bannerViewName = "com.qq.e.comm.plugin.y.k";
            ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            List<View> removeViews = new ArrayList<>();
            for (int i = 0; i < decorView.getChildCount(); i++) {
                View childView = decorView.getChildAt(i);
                if (childView.getId() == 8 && childView.getClass().getName().equals(bannerViewName)) {
                    removeViews.add(childView);
                }
            }
            for (View removeView : removeViews) {
                decorView.removeView(removeView);
            }
        } catch (Exception e) {
        }
        // The callback and the handler are nulled after use, so repeated calls, such as a dismiss
        // followed by a zero tick, notify only once.
        if (mCallBack != null) {
            mCallBack.onCallBack(1, mAdGdtHandler.mOriginalAppid);
            mCallBack = null;
        }
        if (mAdGdtHandler != null) {
            // Clearing the failed flag and calling onCloseSplash lets the handler build a fresh
            // view next time.
            mAdGdtHandler.setIsLoadFailed(false);
            mAdGdtHandler.onCloseSplash();
            mAdGdtHandler = null;
        }
        if (mMainView != null) {
            FrameLayout imageContainer = (FrameLayout) mMainView.findViewById(RInformation.getInt(mActivity, "id", "ad_dcloud_main_img"));
            imageContainer.removeAllViews();
        }
    }


}
