/*
 * Splash screen that the ad SDK draws into. initView builds the layout, taking the background
 * colour and an optional brand image from bundle data stored under the ADHandler key. The handler
 * passes getImgContainer to the SDK's show call, which fills that container. Closing goes through
 * onFinishShow, which notifies the callback at most once and empties the container;
 * onWillCloseSplash only calls it after enough time has passed since pullTime and only if nothing
 * was drawn.
 */
package io.dcloud.feature.ad.bd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.RInformation;
import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.gg.AdSplashUtil;
import io.dcloud.feature.internal.splash.ISplash;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ADBDSplashView extends FrameLayout implements ISplash{
	FrameLayout container;
	public ADBDSplashView(Activity activity) {
		super(activity);
		
		initView(activity);
	}
	
	ICallBack mCallBack;
	public  void setCallBack(ICallBack back){
		mCallBack = back;
	}
	
	/**
	 * Set by the handler to the moment the ad load started; onWillCloseSplash measures from it.
	 */
	private long pullTime;
	public  void setPullTime(long time){
		pullTime = time;
	}
	
	View bottomIcon;
	private void initView(Activity activity){
		View root = LayoutInflater.from(activity).inflate(RInformation.getInt(activity,"layout", "ad_dcloud_splash"), null);
		root.setBackgroundColor(getBgColor());
		// The root must be added before the findViewById calls on this view below, since those
		// search this view's children.
		addView(root);
		
		container = (FrameLayout) root.findViewById(RInformation.getInt(activity,"id", "ad_dcloud_splash_container"));
		
		Drawable drawable = getIcon();
		
		bottomIcon = root.findViewById(RInformation.getInt(activity,"id", "ad_dcloud_splash_bottom_bar"));
		// If a configured image loads, only the single icon is shown and the name and icon pair is
		// hidden. Otherwise the single icon is hidden and the app icon and name fill the pair.
		ImageView icon = (ImageView)findViewById(RInformation.getInt(activity,"id", "ad_dcloud_icon_single"));
		if (drawable == null) {
			icon.setVisibility(View.GONE);
			((ImageView)findViewById(RInformation.getInt(activity,"id", "ad_dcloud_icon"))).setImageDrawable(AdSplashUtil.getApplicationIcon(activity));
			((TextView)findViewById(RInformation.getInt(activity,"id", "ad_dcloud_name"))).setText(AdSplashUtil.getApplicationName(activity));
		}else{
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(drawable);
			findViewById(RInformation.getInt(activity,"id", "ad_dcloud_name")).setVisibility(View.GONE);
			findViewById(RInformation.getInt(activity,"id", "ad_dcloud_icon")).setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void setImageBitmap(Bitmap map) {
		
	}

	@Override
	public void setNameText(String content) {
		
	}

	String appid ;
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * Example: a pullTime of 10000 and a current time of 14600 gives 4600, which is at least 4500,
	 * so with an empty container the splash finishes. If the ad has drawn a view, nothing happens
	 * here.
	 */
	public void onWillCloseSplash() {
		if (System.currentTimeMillis() - pullTime >= 4500) {
			if (container.getChildCount()==0) {
				onFinishShow();
			}
		}
	}

	/**
	 * The callback is cleared after it fires with code 1 and the appid, so a second call, from
	 * here or from the handler's dismiss, does not notify again. The container is emptied every
	 * time.
	 */
	public void onFinishShow() {
		if (mCallBack != null) {
			mCallBack.onCallBack(1, appid);
			mCallBack = null;
		}
		if (container !=null) {
			container.removeAllViews();
		}
	}

	public FrameLayout getImgContainer() {
		return container;
	}
	
	
	/**
	 * Reads from the same bundle the handler reads appid and adid from.
	 */
	String get(String key){
		return SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", key);
	}

	public int getBgColor() {
		int color = PdrUtil.stringToColor(get("bg"));
		return color;
	}
	
	/**
	 * Returns null when "img" is empty, the file is missing, the stream throws IOException or
	 * decoding fails, and initView then falls back to the app icon and name.
	 */
	public Drawable getIcon() {
		String icon = get("img");
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(icon)) {
			// Device-root paths are read straight from the file system; other paths go through
			// PlatformUtil, and try-with-resources closes that stream.
			boolean isRoot = PdrUtil.isDeviceRootDir(icon);
			if (!isRoot) {
				try (InputStream inputStream = PlatformUtil.getInputStream(icon, 0)) {
					bitmap= BitmapFactory.decodeStream(inputStream);
				} catch (IOException e) {
				}
			}else {
				File file = new File(icon);
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(icon);
				}
			}
		}
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}else{
			return null;
		}
	}

}
