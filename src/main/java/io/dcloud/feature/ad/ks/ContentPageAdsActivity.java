/*
 * Hosts the KS content-page fragment in a plain container made in code. onCreate starts the KS
 * manager, builds a scene from the ADPID extra and adds the page's fragment to the container. The
 * show is then reported from a ThreadPool task, which reads the stored ad id off the main thread.
 */
package io.dcloud.feature.ad.ks;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;

/**
 * Shows the KS content page opened by ADKsModule.showContentPageAds. The intent carries ADPID
 * (the numeric KS id), DCLOUDID and APPID (and OPTIONS when given). Showing the page is reported
 * as AdContentPageComponent reports it.
 */
public class ContentPageAdsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment transaction needs a container id, and a generated one cannot clash with
        // other views.
        container.setId(View.generateViewId());
        setContentView(container);
        KSADInitManager.getInstance().init(this);
        // A missing ADPID gives 0, and a scene is still built for it.
        long adpid = getIntent().getLongExtra("ADPID", 0);
        KsScene scene = new KsScene.Builder(adpid).build();
        // On recreation the fragment manager restores the fragment itself, so adding it and
        // reporting happen only on the first create. commitAllowingStateLoss keeps the commit from
        // throwing if state has already been saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), KsAdSDK.getLoadManager().loadContentPage(scene).getFragment())
                    .commitAllowingStateLoss();
            final String dcloudId = getIntent().getStringExtra("DCLOUDID");
            final String appid = getIntent().getStringExtra("APPID");
            ThreadPool.self().addThreadTask(new Runnable() {
                @Override
                public void run() {
                    String adid = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                    TestUtil.PointTime.commitTid(ContentPageAdsActivity.this, appid, "112", adid,
                            40, KSADInitManager.getInstance().getAppKey(), String.valueOf(adpid), dcloudId, null);
                }
            });
        }
    }
}
