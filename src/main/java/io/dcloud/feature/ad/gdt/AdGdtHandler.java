/*
 * Drives one splash ad from the com.qq.e ad SDK for the app's splash flow. pullAds reads the
 * configured slot, initializes the SDK through GDTAdInitManager, builds an AdGdtSplashView and
 * fetches the ad without showing it. Later, onCreateSplash reuses that view, attaches the caller's
 * callback and, after a short post, asks the SDK to render into the view's container. The listener
 * turns SDK events into base-class load status, reporting through commitData, and closing of the
 * view. The view in turn clears mSplashView through onCloseSplash.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdGdtHandler extends ADBaseHandler {

    private static final String TAG = "AdGdtHandler";
    /**
     * App id reported with statistics and passed back through the splash callback. It is set in
     * getAdSplashView from the argument or, when that is empty, from the stored appid setting.
     */
    public String mOriginalAppid;
    /**
     * Start of the latest fetch in epoch milliseconds. AdGdtSplashView compares it with the clock
     * to decide whether 4.5 seconds have passed without the ad showing.
     */
    public long sPullBeginTime = 0L;
    private SplashAD splashAD;
    /**
     * Shared with the listener below: created by getNativeSplashAd, reused by getAdSplashView, and
     * nulled by onCloseSplash when the view finishes.
     */
    private AdGdtSplashView mSplashView;
    private boolean mIsLoadFailed = false;

    /**
     * Slot id of the splash ad; when it is empty no fetch is made and execFail is reported
     * instead.
     */
    private String AD_SPLASH_ID = "";
    private String adpid = "";


    @Override
    public void onCreate(Context context) {

    }

    public AdGdtHandler() {
        super();
        AD_TAD = "gdt";
    }


    @Override
    public void setAdData(String adpId, String splashId) {
        AD_SPLASH_ID = splashId;
        this.adpid = adpId;
    }


    @Override
    public boolean onSplashClose(View mAdSplash) {
        // Returns true only for a view this handler produced; that view then decides whether to
        // finish now or wait for the ad.
        if (mAdSplash instanceof AdGdtSplashView) {
            AdGdtSplashView gdtSplashView = (AdGdtSplashView) mAdSplash;
            gdtSplashView.onWillCloseSplash();
            return true;
        }
        return false;
    }

    @Override
    public View onCreateSplash(Context mContext, String appid, ICallBack callBack) {
        // The cast requires an Activity context, and the view is built from it.
        Activity activity = (Activity) mContext;
        return getAdSplashView(activity, appid, callBack);
    }


    /**
     * 请求广告数据
     *
     * @param context
     */
    @Override
    public void pullAds(Context context) {
        // Base-class bookkeeping runs first, then the actual fetch.
        super.pullAds(context);
        getNativeSplashAd(context);
    }

    /**
     * Dismissal, load failure and the countdown reaching zero each close the view at once. Load
     * outcomes also update the base request status through endLoadAds, followed by execSuccess or
     * execFail.
     */
    private SplashADListener mSplashADListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            Logger.d(TAG, "广告关闭时调用，可能是用户关闭或者展示时间到。此时一般需要跳过开屏的 Activity，进入应用内容页面");
            closeImmediately();
        }

        @Override
        public void onNoAD(AdError error) { //拉取广告失败
            endLoadAds();
            execFail(error.getErrorCode(),error.getErrorMsg());
            // Set after execFail; onFinishShow in the view resets it to false when the view
            // closes.
            mIsLoadFailed = true;
            Logger.d(TAG, "广告加载失败，error 对象包含了错误码和错误信息，错误码的详细内容可以参考文档第5章 " + error.getErrorCode() + " = " + error.getErrorMsg());
            closeImmediately();
        }

        @Override
        public void onADPresent() {
            Logger.d(TAG, "广告成功展示时调用，成功展示不等于有效展示（比如广告容器高度不够）");
            // Marks the ad as visible, so the view's 4.5 second timeout no longer forces a close.
            mSplashView.mIsAdViewShow = true;
        }

        @Override
        public void onADClicked() {
            Logger.d(TAG, "广告被点击时调用，不代表满足计费条件（如点击时网络异常）");
            // Reported on a worker thread with type code 41; exposure uses 40.
            commitData(41);
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            // 倒计时结束时关闭开屏
            if (millisUntilFinished == 0) {
                closeImmediately();
            }
        }

        @Override
        public void onADExposure() {
            Logger.d(TAG, "广告曝光时调用，此处的曝光不等于有效曝光（如展示时长未满足）");
            commitData(40);
            //保存展示次数
            AdSplashUtil.saveADShowCount(adpid, AD_TAD);
        }

        @Override
        public void onADLoaded(long arg0) {
            endLoadAds();
            execSuccess();
        }
    };


    /**
     * 初始化广点通SDK并拉取开屏广告
     *
     * @param mContext
     */
    public void getNativeSplashAd(Context mContext) {
        this.mContext = mContext;
        if (TextUtils.isEmpty(AD_SPLASH_ID)) {
            // Reports -9999 with an empty message; nothing is fetched and no view is built.
            execFail(-9999, "");
        } else {
            GDTAdInitManager.getInstance().init(mContext);
            // Recorded before the view is built, so the view's timeout counts from the start of
            // this fetch.
            sPullBeginTime = System.currentTimeMillis();
            // Created without a callback; getAdSplashView attaches one later.
            mSplashView = new AdGdtSplashView((Activity) mContext, this);
            startLoadAds();
            splashAD = new SplashAD((Activity) mContext, AD_SPLASH_ID, mSplashADListener, 0);
            // Only downloads the ad; showing happens later through showAd in getAdSplashView.
            splashAD.fetchAdOnly();
        }
    }


    private void closeImmediately() {
        if (mSplashView != null) {
            mSplashView.closeAdImmediately();
        }
    }


    /**
     * 广告显示
     *
     * @param activity
     */
    public View getAdSplashView(final Activity activity, String id, ICallBack callBack) {
        if (TextUtils.isEmpty(id)) {
            mOriginalAppid = get("appid");
        } else {
            mOriginalAppid = id;
        }
        // Normally the view from getNativeSplashAd is reused, so its fetch timing and shown flag
        // carry over. A fresh view is built only when none exists, for example after a close.
        if (mSplashView == null) {
            mSplashView = new AdGdtSplashView(activity, this, callBack);
        } else {
            mSplashView.setCallBack(callBack);
        }
        String orientation = AdSplashUtil.getSplashAdpId("_fs_", "UNIAD_FULL_SPLASH");
        // A value of 1 read from the splash settings hides the bottom bar.
        if ("1".equals(orientation)) {
            mSplashView.bottomIcon.setVisibility(View.GONE);
        }

        // Runs 10 ms later on the view's message queue, after this method has returned the view.
        // Exceptions from showAd are swallowed, and a null splashAD shows nothing.
        mSplashView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (splashAD != null) {
                        splashAD.showAd(mSplashView.mSplashViewContainer);
                    }
                } catch (Exception e) {
                }
            }
        }, 10);
        return mSplashView;
    }

    /**
     * Called by the view when it finishes, so the next getAdSplashView builds a new view.
     */
    public void onCloseSplash() {
        mSplashView = null;
    }

    @Override
    public void onBack() {


    }

    /**
     * 读取广告配置数据
     *
     * @param key
     * @return
     */
    String get(String key) {
        return SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", key);
    }

    public int getBgColor() {
        // A stringToColor result of -1 is replaced by white.
        int bg = PdrUtil.stringToColor(get("bg"));
        return bg == -1 ? Color.WHITE : bg;
    }

    public Drawable getIcon() {
        String img = get("img");
        Bitmap bm = null;
        if (!TextUtils.isEmpty(img)) {
            // Absolute device paths are decoded directly when the file exists; other values are
            // opened through PlatformUtil. Any failure leaves the bitmap null, and the view then
            // falls back to the app icon and name.
            if (PdrUtil.isDeviceRootDir(img)) {
                File file = new File(img);
                if (file.exists()) {
                    bm = BitmapFactory.decodeFile(img);
                }
            } else {
                try (InputStream in = PlatformUtil.getInputStream(img, 0)) {
                    bm = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                }
            }
        }
        return bm != null ? new BitmapDrawable(bm) : null;
    }






    public void commitData(final int type) {
        // Runs on the thread pool. The ad id is read from the stored settings at send time and
        // sent with the current mOriginalAppid, the app key, the slot id and the fixed id 67.
        ThreadPool.self().addThreadTask(new Runnable() {
            public void run() {
                String adid = get("adid");
                TestUtil.PointTime.commitTid(mContext, mOriginalAppid, "67", adid,
                        type, GDTAdInitManager.getInstance().getAppKey(), AD_SPLASH_ID, adpid, null);
            }
        });
    }


    public void setIsLoadFailed(boolean isFailed) {
        this.mIsLoadFailed = isFailed;
    }

    public boolean isLoadFailed() {
        return mIsLoadFailed;
    }

    private void showToast(String msg) {
    }

    @Override
    public void pullAds(Context context, String adpid, OnAdsRequestListener onAdsRequestListener) {
        // Triggers a fetch, then answers the listener from the base-class status. A status of 0
        // queues the listener, 1 reports success at once, and any other value reports failure.
        onCreate(context);
        pullAds(context);
        switch (getAdRequestStatus()) {
            case 0:
                addRequestListener(onAdsRequestListener);
                break;
            case 1:
                onAdsRequestListener.success(this);
                break;
            default:
                onAdsRequestListener.fail(this);
                break;
        }
    }

    public JSONObject getResult() {
        // Adds the app key, slot id and fixed id 67 to the base result; a JSONException keeps only
        // the entries added before it.
        JSONObject jsonObject = super.getResult();
        try {
            jsonObject.put("mediaId", GDTAdInitManager.getInstance().getAppKey());
            jsonObject.put("slotId", AD_SPLASH_ID);
            jsonObject.put("tid", "67");
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
