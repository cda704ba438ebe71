// Stand-in for the hybrid-app host's own ("dcloud") splash ad handler: there is no ad server
// here, so every request fails at once.
package io.dcloud.feature.gg.dcloud;

import android.content.Context;
import android.view.View;

import io.dcloud.common.DHInterface.ICallBack;

public class DcloudHandler extends ADBaseHandler {

    public DcloudHandler() {
        AD_TAD = "dcloud";
    }

    @Override
    public void pullAds(Context context) {
        super.pullAds(context);
        execFail(-1, "no ad");
    }

    @Override
    public View onCreateSplash(Context context, String appid, ICallBack callBack) {
        return null;
    }
}
