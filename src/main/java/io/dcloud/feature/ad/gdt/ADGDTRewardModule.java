/*
 * Drives a GDT rewarded video ad and reports its outcome to a RewardResultListener. loadReward
 * resets state, initialises the SDK, rejects an empty slot id, creates the ad with this object as
 * its listener, optionally attaches server-side verification data, and starts loading.
 * onVideoCached marks the ad ready and calls load, while onError stores the error and calls error.
 * showReward shows the ad only when it is cached, not yet shown and still valid, and reports an
 * error otherwise. During playback, show and click are reported, onReward passes the transaction
 * id to verify, and onADClose passes whether the video ended. getResult summarises the latest
 * load.
 */
package io.dcloud.feature.ad.gdt;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.ad.IADBaseModule;
import io.dcloud.feature.ad.IRewardModule;
import io.dcloud.feature.ad_gdt.R;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广点通平台激励视频
 */
class ADGDTRewardModule extends IRewardModule implements RewardVideoADListener {
	private final static String TAG = "ADGDTRewardModule";
	private Activity mActivityUseByReward;
	private String mAdpidUseByReward;
	private String mDcloudAdidUseByReward;
	private RewardVideoAD mRewardVideoAD;
	private boolean mVideoCached;//视频素材完成缓存回调
	/**
	 * Reset to 0 on each load and set only after the slot id passes its check. loadTotalTime is
	 * measured from this value.
	 */
	protected long loadTime = 0;
	private IADBaseModule.RewardResultListener mRewardResultListener;
	/**
	 * Set by onReward or onVideoComplete, cleared on load, show and destroy, and handed to close.
	 */
	private boolean mIsVideoEnded;
	/**
	 * Holds the last load error. It is cleared by loadReward and only included in getResult when
	 * adStatus is 0.
	 */
	private JSONObject errorJson;
	private JSONObject urlCallback;

	public ADGDTRewardModule(String appid,JSONObject urlCallback,Activity activity) {
		// AD_TAG "gdt" is used for the show count and in the verify payload.
		AD_TAG = "gdt";
		this.mActivityUseByReward = activity;
		this.urlCallback = urlCallback;
	}

	@Override
	public void loadReward(String adpid, String dcloudAdid, JSONObject showOptions, IADBaseModule.RewardResultListener resultListener) {
		// These resets keep getResult from reporting a previous load. adStatus -1 means no result
		// yet.
		loadTime = 0;
		loadTotalTime = 0;
		errorJson= null;
		adStatus = -1;
		mDcloudAdidUseByReward = dcloudAdid;
		mAdpidUseByReward = adpid;
		mRewardResultListener = resultListener;
		mIsVideoEnded = false;
		GDTAdInitManager.getInstance().init(mActivityUseByReward);
		//防止传入的广告位id为空字符串
		if (TextUtils.isEmpty(adpid)) {
			// Load-time errors pass false as the last argument, while the errors raised in
			// showReward pass true.
			mRewardResultListener.error(-9999, mActivityUseByReward.getString(R.string.dcloud_ad_error_adpid_null), false);
			return;
		}
		loadTime = System.currentTimeMillis();
		mRewardVideoAD = new RewardVideoAD(mActivityUseByReward, adpid, this);

		if (urlCallback != null) {
			// The custom data combines the reward name and count read from showOptions under
			// "_rn_" and "_rc_" with the "extra" value from urlCallback. If one of these puts
			// throws, rewards keeps only the keys put before it.
			JSONObject rewards = new JSONObject();
			try {
				rewards.put("name",showOptions.optString("_rn_"));
				rewards.put("amount",showOptions.optString("_rc_"));
				rewards.put("extra",urlCallback.optString("extra"));
			} catch (Exception e) {

			}
			ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
							.setUserId(urlCallback.optString("userId"))
							.setCustomData(rewards.toString())
					.build();
			mRewardVideoAD.setServerSideVerificationOptions(options);
		}
		// mVideoCached is cleared before loading, so showReward refuses to show until
		// onVideoCached sets it again.
		mVideoCached = false;
		mRewardVideoAD.loadAD();
	}

	@Override
	public void destroyReward() {
		// Once the ad is dropped, showReward reports the load-first error.
		mRewardVideoAD = null;
		mVideoCached = false;
		mIsVideoEnded = false;
	}

	/**
	 * 展现广告
	 */
	@Override
	public void showReward() {
		mIsVideoEnded = false;
		// The checks run in order: cached, then not yet shown, then not expired. For example, a
		// second show of the same ad reports -9999 with the already-shown message.
		if (mVideoCached && mRewardVideoAD != null) {
			if (!mRewardVideoAD.hasShown()) {// 广告未展示过
				if (mRewardVideoAD.isValid()) {// 展示广告前判断广告数据未过期
					mRewardVideoAD.showAD();// 展示广告
				} else {
					Logger.d(TAG, "激励视频广告已过期，请再次请求广告后进行广告展示！");
					mRewardResultListener.error(-9998, mActivityUseByReward.getString(R.string.dcloud_ad_error_ad_expired), true);
				}
			} else {
				Logger.d(TAG, "此条广告已经展示过，请再次请求广告后进行广告展示！");
				mRewardResultListener.error(-9999, mActivityUseByReward.getString(R.string.dcloud_ad_error_ad_been_shown), true);
			}
		} else if (mRewardResultListener != null) {
			Logger.d(TAG, "成功加载广告后再进行广告展示！");
			mRewardResultListener.error(-9999, mActivityUseByReward.getString(R.string.dcloud_ad_error_load_first), true);
		}
	}

	@Override
	public void onADLoad() {

	}


	/**
	 * 视频素材缓存成功，可在此回调后进行广告展示，才可以播放视频
	 */
	@Override
	public void onVideoCached() {
		adStatus = 1;
		// For example, a load started at 1000 that is cached at 3500 gives a loadTotalTime of 2500
		// ms.
		loadTotalTime = System.currentTimeMillis() - loadTime;
		mRewardResultListener.load();
		mVideoCached = true;
		Logger.d(TAG, "onVideoCached");
	}

	@Override
	public void onADShow() {
		Logger.d(TAG, "onADShow");
		HashMap<String,Object> extras = new HashMap<>();
		if (this.urlCallback != null) {
			// The "ext" value comes from the "_ext_" key of urlCallback and is only added when
			// non-empty.
			String ext = this.urlCallback.optString("_ext_");
			if (!PdrUtil.isEmpty(ext)) {
				extras.put("ext", ext);
			}
		}
		// A show is reported as type 40 and then counted for the DCloud slot id.
		ADGdtFlowView.commitRewardData(mActivityUseByReward, 40,
				mAdpidUseByReward, mDcloudAdidUseByReward, extras);
		AdSplashUtil.saveADShowCount(mDcloudAdidUseByReward, AD_TAG);
	}

	/**
	 * 广告出错的回调
	 * @param adError 广点通广告错误结果封装类
	 */
	@Override
	public void onError(AdError adError) {
		Logger.d(TAG, adError.getErrorCode() + adError.getErrorMsg());
		errorJson = new JSONObject();
		try {
			errorJson.put("code", adError.getErrorCode());
			errorJson.put("msg", adError.getErrorMsg());
		} catch (JSONException e) {
		}
		// A status of 0 together with errorJson makes getResult include errMsg.
		adStatus = 0;
		loadTotalTime = System.currentTimeMillis() - loadTime;
		mRewardResultListener.error(adError.getErrorCode(), adError.getErrorMsg(), false);
	}

	/**
	 * 广告曝光的回调
	 */
	@Override
	public void onADExpose() {
		Logger.d(TAG, "onADExpose");
	}

	/**
	 * 激励视频播放完成后，获得的奖励会在这里回调
	 * @param map 奖励相关信息的 Map 集合，目前支持 Key:
	 *            transId-服务器验证奖励有效性交易 ID
	 */
	@Override
	public void onReward(Map<String, Object> map) {
		// verify is only called when the listener exists and the map carries "transId". The video
		// is marked ended either way.
		if (mRewardResultListener != null && map != null && map.containsKey("transId")) {
			String jsonData = "{'transId':'" + map.get("transId") + "'," +
					"'provider':'" + AD_TAG + "'}";
			mRewardResultListener.verify(jsonData);
		}
		mIsVideoEnded = true;
	}

	/**
	 * 广告点击的回调
	 */
	@Override
	public void onADClick() {
		HashMap<String,Object> extras = new HashMap<>();
		if (this.urlCallback != null) {
			String ext = this.urlCallback.optString("_ext_");
			if (!PdrUtil.isEmpty(ext)) {
				extras.put("ext", ext);
			}
		}
		// A click is reported as type 41 with the same extras built for a show.
		ADGdtFlowView.commitRewardData(mActivityUseByReward, 41,
				mAdpidUseByReward, mDcloudAdidUseByReward, extras);
		if (mRewardResultListener != null) {
			mRewardResultListener.click();
		}
	}

	/**
	 * 激励视频广告播放完毕回调
	 */
	@Override
	public void onVideoComplete() {
		Logger.d(TAG, "onVideoComplete");
		mIsVideoEnded = true;
	}

	/**
	 * 点击了视频关闭按钮
	 */
	@Override
	public void onADClose() {
		Logger.d(TAG, "onADClose");
		// For example, closing before onReward or onVideoComplete passes false.
		mRewardResultListener.close(mIsVideoEnded);
	}

	@Override
	public JSONObject getResult() {
		// The result holds the GDT app key, the slot id, provider "gdt", adStatus as "ret", the
		// load time, and errMsg only for a failed load.
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("mediaId", GDTAdInitManager.getInstance().getAppKey());
			retObj.put("slotId", mAdpidUseByReward);
			retObj.put("provider", "gdt");
			retObj.put("ret", adStatus);
			if (adStatus == 0) {
				if (errorJson != null) {
					retObj.put("errMsg", errorJson);
				}
			}
			retObj.put("tid", 83);
			retObj.put("time", loadTotalTime);
		} catch (JSONException e) {
		}
		return retObj;
	}
}
