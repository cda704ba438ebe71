/*
 * Adapter that loads a splash ad through the SplashAd SDK and reports through ADBaseHandler.
 * setAdData stores the pid and slot id. pullAds(context, appid, listener) fails at once when no
 * slot id is set; otherwise pullAds(context) starts the SDK, starts timing and loads the SplashAd
 * with this object as its listener. The SDK callbacks end the timing and mark success or failure,
 * onCreateSplash builds the view the ad is shown in, and present and click events are committed on
 * a worker thread.
 */
package io.dcloud.feature.ad.bd;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.gg.dcloud.ADBaseHandler;
import io.dcloud.feature.gg.dcloud.ADHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ADBdHandler extends ADBaseHandler implements  SplashInteractionListener{
	
	// 原始的appid
	private String mOriginalAppid;
	private ADBDSplashView mSplashView;
	private SplashAd splashAd;
	private String adpid="";
	private String splashSlotId="";
	
	public ADBdHandler() {
		AD_TAD = "bd";
	}
	@Override
	public void onCreate(Context ctx) {
	}

	@Override
	public void setAdData(String pid, String slotId) {
		adpid=pid;
		splashSlotId=slotId;
	}
	
	/**
	 * Leaves the close decision to the view and always returns false.
	 */
	@Override
	public boolean onSplashClose(View view) {
		if (mSplashView != null) {
			mSplashView.onWillCloseSplash();
		}
		return false;
	}
	@Override
	public View onCreateSplash(Context context, String appid,ICallBack callBack) {
		// Returns null if pullAds never created the SplashAd.
		if(splashAd == null)return null;
		if (TextUtils.isEmpty(appid)) {
			appid=ADHandler.get("appid");
		}
		mOriginalAppid = appid;
		// The view is created and shown only once per handler; later calls just refresh its pull
		// time, callback and appid.
		if(mSplashView == null){
			mSplashView = new ADBDSplashView((Activity)context);
			splashAd.show(mSplashView.getImgContainer());
		}
		mSplashView.setPullTime(pullTime);
		mSplashView.setCallBack(callBack);
		mSplashView.setAppid(appid);

		//全屏开屏，隐藏底部栏内容
		if("1".equals(AdSplashUtil.getSplashAdpId("_fs_", "UNIAD_FULL_SPLASH"))){
			mSplashView.bottomIcon.setVisibility(View.GONE);
		}

		return mSplashView;
	}
	
	private long pullTime = 0;
	
	/**
	 * Order matters: the SDK is started before the SplashAd is built, timing starts before load,
	 * and pullTime feeds the view's 4500 ms check.
	 */
	@Override
	public void pullAds(Context context) {
		super.pullAds(context);
		RequestParameters.Builder paramBuilder = new RequestParameters.Builder();
		paramBuilder.addExtra("timeout", "3000");
		BDAdInitManager.getInstance().init(context);
		startLoadAds();
		pullTime = System.currentTimeMillis();
		splashAd = new SplashAd(context, splashSlotId,paramBuilder.build(),this);
		splashAd.load();
	}

	/**
	 * Without a slot id, the failure is recorded with -9999 and the listener fails without
	 * touching the SDK.
	 */
	@Override
	public void pullAds(Context context, String appid, OnAdsRequestListener listener) {
		if (PdrUtil.isEmpty(splashSlotId)) {
			execFail(-9999, "");
			listener.fail(this);
			return;
		}
		mContext = context;
		pullAds(context);

		// 0：请求中，1：成功，其他：失败
		int status = getAdRequestStatus();
		// If the result is still pending (0), the listener is queued to be answered later;
		// otherwise it is answered now.
		if (status == 0) {
			addRequestListener(listener);
		} else if (status == 1) {
			listener.success(this);
		} else {
			listener.fail(this);
		}
	}

	@Override
	public void onADLoaded() {

	}

	/**
	 * Ends timing, then records the failure with code 0 and the SDK's reason.
	 */
	@Override
	public void onAdFailed(String reason) {
		Logger.e("ADBdHandler","加载失败："+reason);
		endLoadAds();
		execFail(0,reason);
	}

	@Override
	public void onAdPresent() {
		// Presenting commits type 40, and a click commits 41.
		commitData(40);
	}

	@Override
	public void onAdDismissed() {
		// Ends the splash through the view, which fires the callback only once.
		mSplashView.onFinishShow();
	}

	@Override
	public void onAdClick() {
		commitData(41);
	}

	@Override
	public void onLpClosed() {

	}

	/**
	 * Success is recorded when the ad is cached, not in onADLoaded.
	 */
	@Override
	public void onAdCacheSuccess() {
		//缓存成功
		endLoadAds();
		execSuccess();
	}

	@Override
	public void onAdCacheFailed() {

	}



	@SuppressWarnings("deprecation")
	@Override
	public void onBack() {
	}

	/**
	 * Runs on the thread pool. If no appid was kept, it reads the bundle appid, then commits tid
	 * "131" with adid, the app key, slot id and pid.
	 */
	private void commitData(final int type){
		ThreadPool.self().addThreadTask(new Runnable() {

			@Override
			public void run() {
				if (PdrUtil.isEmpty(mOriginalAppid)) {
					mOriginalAppid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
				}
				String adid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
				TestUtil.PointTime.commitTid(mContext,mOriginalAppid,"131", adid, type,BDAdInitManager.getInstance().getAppKey(),splashSlotId,adpid, null);
				
			}
		});
	}
	
	/**
	 * Overwrites the base report's mediaId, slotId and tid with the SDK app key, the slot id and
	 * "131".
	 */
	@Override
	public JSONObject getResult() {
		JSONObject json=super.getResult();
		try {
			json.put("mediaId", BDAdInitManager.getInstance().getAppKey());
			json.put("slotId", splashSlotId);
			json.put("tid", "131");
		} catch (JSONException e) {
		}
		return json;
	}
	
}
