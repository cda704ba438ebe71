// Stand-in for the hybrid-app host's app activity (a FragmentActivity, as the content page ad
// needs one); the back-to-front splash set-up is only logged.
package io.dcloud;

import androidx.fragment.app.FragmentActivity;

import io.dcloud.common.adapter.util.Logger;

public class WebAppActivity extends FragmentActivity {

    /** The host prepares the splash shown when the app comes back to the front. */
    public void initBackToFrontSplashAd() {
        Logger.d("WebAppActivity", "initBackToFrontSplashAd");
    }
}
