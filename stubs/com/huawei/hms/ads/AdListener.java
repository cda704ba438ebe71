// Stand-in for the Huawei ads SDK's ad event listener (impression and click); override what is needed.
package com.huawei.hms.ads;

public class AdListener {
    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
