/*
 * Renders a GDT native unified ad as a draw-style ad inside an AdDrawView. loadAd clears the host
 * view, inflates the ad layout, fills the title, description, icon and action button from the ad
 * data, then binds the ad to the container and the media view. The exposure callback reports type
 * 40 and the click callback reports type 41, both through commitData on a background thread.
 * Exposure also records a show count. Clicks and video start, pause, resume and end are passed on
 * to the optional Weex component as events. The static updateAdAction picks the button label from
 * the ad's app status.
 */
package io.dcloud.feature.ad.draw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.gdt.GDTAdInitManager;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.weex_ad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The ad, host view, ad entry and component come from the constructor; container is only set once
 * loadAd has run.
 */
public class DrawGDT implements IDrawAd {
	private NativeUnifiedADData drawAd;
	private AdDrawView parentView;
	private NativeAdContainer container;
	private IAdEntry adData;
	private WXComponent component;

	public DrawGDT(NativeUnifiedADData drawAd, AdDrawView parentView, IAdEntry ad, WXComponent component) {
		this.drawAd = drawAd;
		this.parentView = parentView;
		this.adData = ad;
		this.component = component;
	}

	@Override
	public void loadAd() {
		// Existing children are removed first, so calling loadAd again replaces the ad view
		// instead of stacking a second copy.
		parentView.removeAllViews();
		// Inflating with a null root drops the layout's own root params, so the next line supplies
		// explicit full-size params.
		View rootView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.dcloud_draw_ad, null);
		parentView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container = rootView.findViewById(R.id.dcloud_native_ad_container);
		// Exposure reports type 40 and counts a show under the tag "gdt". A click reports type 41
		// and fires "adclicked" only when a component was given. Error and status-change callbacks
		// do nothing.
		drawAd.setNativeAdEventListener(new NativeADEventListener() {
			@Override
			public void onADExposed() {
				commitData(40);
				AdSplashUtil.saveADShowCount(adData.getDcloudAdpid(), "gdt");
			}

			@Override
			public void onADClicked() {
				commitData(41);
				if (component != null) {
					component.fireEvent("adclicked");
				}
			}

			@Override
			public void onADError(AdError error) {

			}

			@Override
			public void onADStatusChanged() {

			}
		});
		List<View> clickableViews = new ArrayList<>();
		TextView titleView = rootView.findViewById(R.id.dcloud_gdt_draw_ad_title);
		titleView.setText(drawAd.getTitle());
		TextView descView = rootView.findViewById(R.id.dcloud_gdt_draw_ad_message);
		descView.setText(drawAd.getDesc());
		TextView actionView = rootView.findViewById(R.id.dcloud_gdt_draw_ad_btn);
		ImageView icon = rootView.findViewById(R.id.dcloud_gdt_draw_ad_icon);
		// Glide loads the icon asynchronously and rounds its corners with a 10 pixel radius.
		Glide.with(parentView.getContext())
				.load(drawAd.getIconUrl())
				.transform(new RoundedCorners(10))
				.into(icon);
		// The button text depends on the app status at this moment and is not refreshed later in
		// this method.
		updateAdAction(actionView, drawAd);
		// Title, description and action button go in the first view list. The click-view
		// LinearLayout goes in a separate list, and both lists are passed to bindAdToView.
		clickableViews.add(titleView);
		clickableViews.add(descView);
		clickableViews.add(actionView);

		List<View> clickViews = new ArrayList<>();
		LinearLayout linearLayout = rootView.findViewById(R.id.dcloud_gdt_draw_ad_click_view);
		clickViews.add(linearLayout);

		drawAd.bindAdToView(parentView.getContext(), container, null, clickableViews, clickViews);
		// Video is configured to autoplay with sound and with user playback controls enabled.
		VideoOption option = new VideoOption.Builder().setAutoPlayMuted(false).setEnableUserControl(true).build();
		MediaView mediaView = rootView.findViewById(R.id.dcloud_media_view);
		drawAd.bindMediaView(mediaView, option, new NativeADMediaListener() {
			// The component is optional, so every forwarded event is guarded by a null check.
			private void fireEvent(String eventName) {
				if (component != null) {
					component.fireEvent(eventName);
				}
			}

			// Only start, pause, resume and completion produce events, named "start", "pause",
			// "resume" and "end". All other media callbacks are no-ops.
			@Override
			public void onVideoInit() {

			}

			@Override
			public void onVideoLoading() {

			}

			@Override
			public void onVideoReady() {

			}

			@Override
			public void onVideoStart() {
				fireEvent("start");
			}

			@Override
			public void onVideoPause() {
				fireEvent("pause");
			}

			@Override
			public void onVideoResume() {
				fireEvent("resume");
			}

			@Override
			public void onVideoCompleted() {
				fireEvent("end");
			}

			@Override
			public void onVideoError(AdError adError) {

			}

			@Override
			public void onVideoStop() {

			}

			@Override
			public void onVideoClicked() {

			}

			@Override
			public void onVideoLoaded(int videoDuration) {

			}
		});
	}

	/**
	 * Ads that are not app ads always show the browse label. App ads map their status to a fixed
	 * label, and status 4 shows progress instead: for example, progress 37 gives "37%". Any status
	 * outside the listed cases falls back to the browse label.
	 */
	static public void updateAdAction(TextView mActionButton,NativeUnifiedADData mAd) {
		if (!mAd.isAppAd()) {
			mActionButton.setText("浏览");
			return;
		}
		switch (mAd.getAppStatus()) {
			case 0:
				mActionButton.setText("下载");
				break;
			case 1:
				mActionButton.setText("启动");
				break;
			case 2:
				mActionButton.setText("更新");
				break;
			case 4:
				mActionButton.setText(mAd.getProgress() + "%");
				break;
			case 8:
				mActionButton.setText("安装");
				break;
			case 16:
				mActionButton.setText("下载失败，重新下载");
				break;
			default:
				mActionButton.setText("浏览");
		}
	}

	/**
	 * Reporting runs as a ThreadPool task, so the ad callback that triggers it is not blocked. The
	 * task reads appid and adid from the SP bundle and the slot ids from the ad entry. Any
	 * exception inside the task is caught and dropped.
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
					// The "ext" key is added only when the entry's ext value is non-empty, so
					// otherwise the extras map stays empty.
					if (!PdrUtil.isEmpty(adData.getExt())) {
						extras.put("ext", adData.getExt());
					}
					// The report carries the fixed code "103" and the GDT app key from
					// GDTAdInitManager.
					TestUtil.PointTime.commitTid(cxt, appid, "103", mId, type,
							GDTAdInitManager.getInstance().getAppKey(), adPid,
							dcloudAdPid, extras);
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * The returned tag matches the tag used for the show count on exposure.
	 */
	@Override
	public String getTag() {
		return "gdt";
	}
}
