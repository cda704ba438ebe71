/*
 * Registers the three ad components with the Weex engine under their tag names, and with
 * WeexInstanceMgr under a second name each. A WXException is printed, and any registrations after
 * the failing one are skipped.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.feature.ad.content.AdContentPageComponent;
import io.dcloud.feature.ad.draw.DCAdDraw;
import io.dcloud.feature.weex.WeexInstanceMgr;

public class DCWXAdPlugin {
    public static void initPlugin(Context context) {
        try {
            //代码节点信息流广告
            WXSDKEngine.registerComponent("u-ad", DCWXAd.class);
            WeexInstanceMgr.self().addComponentByName("ad", DCWXAd.class);
            //draw视频
            WXSDKEngine.registerComponent("u-ad-draw", DCAdDraw.class);
            WeexInstanceMgr.self().addComponentByName("ad-draw", DCAdDraw.class);
            //内容页广告
            WXSDKEngine.registerComponent("ad-content-page", AdContentPageComponent.class);
            WeexInstanceMgr.self().addComponentByName("ad-content-page", AdContentPageComponent.class);

        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
