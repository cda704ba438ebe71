/*
 * Shows a KS draw ad inside an AdDrawView using the view that the KS SDK builds itself. loadAd
 * registers an interaction listener, clears the host view and adds the SDK view at full size.
 * Showing the ad reports type 40 and counts a show under "ks". A click reports type 41 and fires
 * "adclicked". Video start, pause, resume and end are passed on to the optional Weex component.
 */
package io.dcloud.feature.ad.draw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.gg.AdSplashUtil;

import java.util.HashMap;

public class DrawKS implements IDrawAd {
	private KsDrawAd drawAd;
	private AdDrawView parentView;
	private IAdEntry adData;
	private WXComponent component;

	public DrawKS(KsDrawAd drawAd, AdDrawView parentView, IAdEntry ad, WXComponent component) {
		this.drawAd = drawAd;
		this.parentView = parentView;
		this.adData = ad;
		this.component = component;
	}

	@Override
	public void loadAd() {
		// The listener is registered before getDrawView creates the view, so callbacks tied to
		// that view reach it.
		drawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
			@Override
			public void onAdClicked() {
				commitData(41);
				fireEvent("adclicked");
			}

			// The component is optional, so events are only fired when it is non-null.
			private void fireEvent(String eventName) {
				if (component != null) {
					component.fireEvent(eventName);
				}
			}

			@Override
			public void onAdShow() {
				commitData(40);
				AdSplashUtil.saveADShowCount(adData.getDcloudAdpid(), "ks");
			}

			@Override
			public void onVideoPlayStart() {
				fireEvent("start");
			}

			@Override
			public void onVideoPlayPause() {
				fireEvent("pause");
			}

			@Override
			public void onVideoPlayResume() {
				fireEvent("resume");
			}

			@Override
			public void onVideoPlayEnd() {
				fireEvent("end");
			}

			// A playback error produces neither a report nor an event.
			@Override
			public void onVideoPlayError() {
			}
		});
		// Old children are cleared so repeated loads replace the ad instead of adding another
		// copy.
		parentView.removeAllViews();
		View view = drawAd.getDrawView(parentView.getContext());
		parentView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The report is built the same way as the GDT renderer's, but it sends the code "105" and the
	 * KS SDK app id. It runs on a ThreadPool task and drops any exception.
	 */
	private void commitData(int type) {
		ThreadPool.self().addThreadTask(new Runnable() {
			@Override
			public void run() {
				try {
					Context cxt = parentView.getContext();
					String appid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
					String mId = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
					String adPid = adData.getAdpid();
					String dcloudAdPid = adData.getDcloudAdpid();
					HashMap<String,Object> extras = new HashMap<>();
					if (!PdrUtil.isEmpty(adData.getExt())) {
						extras.put("ext", adData.getExt());
					}
					TestUtil.PointTime.commitTid(cxt, appid, "105", mId, type,
							KsAdSDK.getAppId(), adPid,
							dcloudAdPid, extras);
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * The returned tag matches the one passed to saveADShowCount on show.
	 */
	@Override
	public String getTag() {
		return "ks";
	}

}
