/*
 * Starts the Sigmob WindAds SDK once through a single shared instance, reading the app id and key
 * via AdSplashUtil and applying the personalized-ad setting before the SDK starts. Later init
 * calls try again until a start succeeds.
 */
package io.dcloud.feature.ad.sigmob;

import android.content.Context;

import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;

import io.dcloud.feature.ad.utils.AdUtils;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class SMADInitManager {

    private static SMADInitManager instance;

    private String AD_APP_ID = "";

    private String AD_APP_KEY = "";

    /**
     * Holds the result of startWithOptions, so a failed start leaves it false and the next init
     * call tries again.
     */
    private AtomicBoolean isInit;

    private SMADInitManager() {
        isInit = new AtomicBoolean(false);
    }

    public static SMADInitManager getInstance() {
        if(null==instance) {
            synchronized(SMADInitManager.class) {
                // Checked again inside the lock so two threads that both pass the first check
                // create only one instance.
                if(null==instance) {
                    instance=new SMADInitManager();
                }
            }
        }
        return instance;
    }

    public void init(Context pContext) {
        if(!isInit.get()) {
            WindAds ads = WindAds.sharedAds();
            AD_APP_ID = AdSplashUtil.getAppKey("UNIAD_SGM_APPID","sgm");
            AD_APP_KEY = AdSplashUtil.getAppKey2("UNIAD_SGM_APPKEY", "sgm");
            ads.setPersonalizedAdvertisingOn(AdUtils.isPersonalAdEnable(pContext));
            WindAdOptions adOptions = new WindAdOptions(AD_APP_ID, AD_APP_KEY,false);
            boolean started= ads.startWithOptions(pContext, adOptions);
            isInit.set(started);
        }
    }
    public void setPersonalAd(boolean pIsPersonal) {
        WindAds ads = WindAds.sharedAds();
        ads.setPersonalizedAdvertisingOn(pIsPersonal);
    }

    /**
     * Returns the app id, not the key; it is the empty string until init has run.
     */
    public String getAppKey() {
        return AD_APP_ID;
    }
}
