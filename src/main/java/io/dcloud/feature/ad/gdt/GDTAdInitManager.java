/*
 * Holds the process-wide setup of the ad SDK. A lazily created singleton reads the app key and
 * initializes the SDK at most once, then exposes that key for reporting.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.dcloud.android.widget.toast.ToastCompat;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.utils.AdUtils;
import io.dcloud.feature.ad_gdt.R;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class GDTAdInitManager {
    private static GDTAdInitManager manager;
    private String AD_APP_KEY = "";
    private AtomicBoolean isInit = new AtomicBoolean(false);


    private GDTAdInitManager() {

    }

    /**
     * Creates the single instance lazily, under a lock on the class.
     */
    public static GDTAdInitManager getInstance() {
        if (manager == null) {
            synchronized (GDTAdInitManager.class) {
                if (manager == null) {
                    manager = new GDTAdInitManager();
                }
            }
        }
        return manager;
    }

    public void init(final Context context) {
        // On an x86 CPU ABI the SDK is never initialized. An Activity context gets a long toast on
        // the UI thread instead, and other contexts get nothing.
        if (Build.CPU_ABI.equalsIgnoreCase("x86")) {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastCompat.makeText(context, context.getString(R.string.dcloud_ad_error_not_support_gdt), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // When the key is empty, isInit stays false, so each later call retries reading it.
            if (!isInit.get()) {
                AD_APP_KEY = AdSplashUtil.getAppKey("UNIAD_GDT_APPID", "gdt");
                if (!PdrUtil.isEmpty(AD_APP_KEY)) {
                    GDTAdSdk.init(context, AD_APP_KEY);
                    isInit.set(true);
                    setPersonalAd(AdUtils.isPersonalAdEnable(context));
                }
            }
        }
    }


    public void setPersonalAd(boolean enable) {
        // true maps to state 0 and false to state 1.
        GlobalSetting.setPersonalizedState(enable ? 0 : 1);
    }


    /**
     * Empty until init finds a key.
     */
    public String getAppKey() {
        return AD_APP_KEY;
    }


}
