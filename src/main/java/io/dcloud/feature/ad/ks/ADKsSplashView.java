/*
 * Draws a splash frame: it inflates the "ad_dcloud_splash" layout, colors it from the stored "bg"
 * value, and at the bottom shows either a configured icon image or the app's own icon and name. Ad
 * views go into the container returned by getImgContainer. onWillCloseSplash and onFinishShow end
 * the splash by calling the callback with code 1 and the appid, then emptying the container.
 */
package io.dcloud.feature.ad.ks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

public class ADKsSplashView extends FrameLayout implements ISplash {
    View bottomIcon;
    ICallBack mCallBack;
    FrameLayout container;

    private long pullTime;
    String appid;

    public ADKsSplashView(Activity activity) {
        super(activity);
        initView(activity);
    }

    private void initView(Activity activity) {

        LayoutInflater mInflater = LayoutInflater.from(activity);
        // The view is inflated without a parent and added to this frame on the next lines.
        View v = mInflater.inflate(RInformation.getInt(activity, "layout", "ad_dcloud_splash"), null);
        v.setBackgroundColor(getBgColor());
        addView(v);
        container = (FrameLayout) v.findViewById(RInformation
                .getInt(activity, "id",
                        "ad_dcloud_splash_container"));

        Drawable icon = getIcon();
        bottomIcon = v.findViewById(RInformation
                .getInt(activity, "id", "ad_dcloud_splash_bottom_bar"));


        ImageView dcloudIconSingle = (ImageView) findViewById(RInformation.getInt(activity, "id", "ad_dcloud_icon_single"));
        // With no configured icon, the app icon and name are shown and the single icon is hidden.
        // Otherwise only the single icon is visible.
        if (icon == null) {
            dcloudIconSingle.setVisibility(View.GONE);
            ImageView dcloudIcon = (ImageView) findViewById(RInformation.getInt(activity, "id", "ad_dcloud_icon"));
            TextView splash_title = (TextView) findViewById(RInformation.getInt(activity, "id", "ad_dcloud_name"));

            dcloudIcon.setImageDrawable(AdSplashUtil.getApplicationIcon(activity));
            splash_title.setText(AdSplashUtil.getApplicationName(activity));
        } else {
            findViewById(RInformation.getInt(activity, "id",
                    "ad_dcloud_name"))
                    .setVisibility(View.GONE);
            findViewById(RInformation.getInt(activity, "id",
                    "ad_dcloud_icon"))
                    .setVisibility(View.GONE);
            dcloudIconSingle.setVisibility(View.VISIBLE);
            dcloudIconSingle.setImageDrawable(icon);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
    }

    @Override
    public void setNameText(String appName) {
    }

    public void setPullTime(long time) {
        pullTime = time;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }


    public void setCallBack(ICallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void onWillCloseSplash() {
        // Close requests within 4500 ms of pullTime are ignored. For example, a close 3000 ms
        // after the pull returns here. If setPullTime was never called, pullTime stays 0 and the
        // check always passes.
        if (System.currentTimeMillis() - pullTime < 4500) {
            return;
        }
        // The splash is finished here only when no ad view was put into the container.
        if (container.getChildCount() == 0) {
            // 无AD，需要finish
            onFinishShow();
        }
    }

    public void onFinishShow() {
        if (mCallBack != null) {
            mCallBack.onCallBack(1, appid);
            // Clearing the callback makes sure that repeated calls to onFinishShow notify only
            // once.
            mCallBack = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    public FrameLayout getImgContainer() {
        return container;
    }

    /**
     * 获取某个splash配置值
     */
    String get(String key) {
        // Reads a splash setting from the bundle data stored under this fixed name.
        String str = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", key);
        return str;
    }

    public int getBgColor() {
        // A result of -1 is treated as unset and replaced by white. Color.WHITE is itself -1 as an
        // int, so a white "bg" gives the same result.
        int color = PdrUtil.stringToColor(get("bg"));
        return color == -1 ? Color.WHITE : color;
    }

    public Drawable getIcon() {
        String iconUrl = get("img");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(iconUrl)) {
            // Paths outside the device root are read as streams through PlatformUtil. Device paths
            // are decoded only if the file exists.
            if (!PdrUtil.isDeviceRootDir(iconUrl)) {
                // try-with-resources closes the stream. An IOException just leaves bitmap null, so
                // no icon is shown.
                try (InputStream in = PlatformUtil.getInputStream(iconUrl, 0)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                }
            } else {
                File file = new File(iconUrl);
                if (file.exists()) {
                    bitmap = BitmapFactory.decodeFile(iconUrl);
                }
            }
        }

        if (bitmap != null) {
            return new BitmapDrawable(bitmap);
        }
        return null;
    }
}
