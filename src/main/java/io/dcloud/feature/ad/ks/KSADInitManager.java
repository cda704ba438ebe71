/*
 * Lazily created singleton that initialises the KS SDK, reading the app key through AdSplashUtil
 * and building the SdkConfig from it. The ad classes call init before each load and read getAppKey
 * for their reports. Once an init succeeds, later calls return at once.
 */
package io.dcloud.feature.ad.ks;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.dcloud.android.widget.toast.ToastCompat;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;

import io.dcloud.common.util.LoadAppUtils;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.utils.AdUtils;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.ks.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class KSADInitManager {
    private String AD_APP_KEY = "";
    private static KSADInitManager instance;
    /**
     * Set only from KsAdSDK.init's return value, so a failed init is tried again on the next call.
     */
    private AtomicBoolean isInit = new AtomicBoolean(false);

    private KSADInitManager() {
    }

    public static KSADInitManager getInstance() {
        if (instance == null) {
            synchronized (KSADInitManager.class) {
                if (instance == null) {
                    instance = new KSADInitManager();
                    return instance;
                }
            }
        }
        return instance;
    }

    /**
     * synchronized so that concurrent loads do not initialise the SDK in parallel. Once the SDK
     * has started, later calls return at once.
     */
    public synchronized void init(final Context context) {
        // On x86 devices a toast is shown on the UI thread when the context is an Activity, and
        // the SDK is not initialised.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastCompat.makeText(context, context.getString(R.string.dcloud_ad_error_not_support_ks), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return;
        }
        if (isInit.get()) {
            return;
        }
        AD_APP_KEY = AdSplashUtil.getAppKey("UNIAD_KS_APPID", "ks");
        // An empty key returns without setting isInit, so the key is read again on the next call.
        if (PdrUtil.isEmpty(AD_APP_KEY)) {
            return;
        }

        boolean success = KsAdSDK.init(context, getConfig(context));
        // The personal-recommend flag is applied right after init, whether or not init reported
        // success.
        setPersonalAd(AdUtils.isPersonalAdEnable(context));
        isInit.set(success);
    }

    public void setPersonalAd(boolean enable) {
        KsAdSDK.setPersonalRecommend(enable);
    }

    public String getAppKey() {
        // Empty until init has read a key.
        return AD_APP_KEY;
    }

    private SdkConfig getConfig(Context context) {
        return new SdkConfig.Builder()
                .appId(AD_APP_KEY)
                .appName(LoadAppUtils.getAppName(context))
                .showNotification(true)
                .build();
    }
}
