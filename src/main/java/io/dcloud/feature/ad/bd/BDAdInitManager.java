/*
 * Singleton that sets up the ad SDK. init is synchronized: on every call it sets the permission
 * flags, and it builds the BDAdConfig only when the app key is non-empty, then marks it done. If
 * the key is empty, isInit stays false and a later call tries again. getAppKey returns the key
 * that init read.
 */
package io.dcloud.feature.ad.bd;

import android.content.Context;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;

import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.utils.AdUtils;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class BDAdInitManager {
	private static BDAdInitManager instance;
    private String AD_APP_KEY = "";
    private AtomicBoolean isInit = new AtomicBoolean(false);
 
    private BDAdInitManager(){
    	
    }
    
    /**
     * Creates the instance lazily under a class lock, checking for null before and after locking.
     */
    public static BDAdInitManager getInstance(){
    	if(instance == null){
    		synchronized (BDAdInitManager.class) {
    			if(instance == null){
    				instance = new BDAdInitManager();
    				return instance;
    			}
			}
    	}
    	return instance;
    }
    
    /**
     * 设置权限并初始化百度广告SDK（只初始化一次）
     * @param context
     */
    public synchronized void  init(Context context){
		// These flags are set before the isInit check, so every call applies them again.
		MobadsPermissionSettings.setPermissionReadDeviceID(true);
		MobadsPermissionSettings.setPermissionLocation(true);
		MobadsPermissionSettings.setPermissionStorage(true);
		MobadsPermissionSettings.setPermissionAppList(true);
		MobadsPermissionSettings.setPermissionDeviceInfo(true);
		MobadsPermissionSettings.setPermissionAppUpdate(true);
		MobadsPermissionSettings.setPermissionRunningApp(true);
    	// Once initialized, this return also skips setPersonalAd, so the personal-ad setting is
    	// only applied on calls before a successful init.
    	if(isInit.get()) return;
    	AD_APP_KEY = AdSplashUtil.getAppKey("UNIAD_BD_APPID", "bd");	
    	if(!PdrUtil.isEmpty(AD_APP_KEY)){
		    new BDAdConfig.Builder()
		    .setAppsid(AD_APP_KEY)
		    .setDialogParams(
			new BDDialogParams.Builder()
			.setDlDialogType(0)
			.setDlDialogAnimStyle(0)
					.build())
					.build(context).init();
		    // Set only after the config is built, so an empty key leaves setup to be retried.
		    isInit.set(true);
    	 }
    	//是否同意隐私政策，true同意，false不同意
    	setPersonalAd(AdUtils.isPersonalAdEnable(context));
    }
    
    // 这个代码每次用之前都要先调用一下，才会返回
     public String getAppKey(){
    	// Empty string until init has read a non-empty key.
    	return AD_APP_KEY;
    }
     
    /**
     * 私有化政策管理
     * */
    public void setPersonalAd(boolean isAgree){
    	//isAgree为true表示同意隐私政策;为false表示不同意
    	MobadsPermissionSettings.setLimitPersonalAds(!isAgree);
    }
}
