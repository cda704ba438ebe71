/*
 * Binds an express-format native ad into an AdView inside a Weex component and answers the ad's
 * callbacks. renderingBind registers this object as the ad's dislike and interaction listener and
 * starts rendering. The rendered view arrives later in onAdRenderSuccess, which adds it and pushes
 * its pixel height into the Weex layout. Clicks and exposures are reported on a thread pool
 * through commitData. Choosing a dislike item empties the view, collapses the height to zero and
 * notifies the AdView's dislike listener.
 */
package io.dcloud.feature.weex_ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.common.adapter.util.SP;
import io.dcloud.common.util.DensityUtils;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.TestUtil;
import io.dcloud.common.util.ThreadPool;
import io.dcloud.feature.ad.IAdEntry;
import io.dcloud.feature.ad.bd.BDAdInitManager;

import java.util.HashMap;

/**
 * The fields hold only the latest binding, and every callback reads them, so callbacks act on
 * whichever view and component were bound last.
 */
public class AdTypeBd implements IAdType, ExpressResponse.ExpressDislikeListener, ExpressResponse.ExpressInteractionListener{
    public Object mAdObject;
    private AdView mAdView;
    private Context mContext;
    private WXComponent mWXComponent;
    private int mAdWidth;
    private String mAdpid;
    private String mDclouAdpid;
    private IAdEntry adEntry;
    private static final String TAG = "AdTypeBd";
    @Override
    public IAdType renderingBind(Context context, AdView adView, Object adObj, IAdEntry adItem, int adWidth, WXComponent wxComponent) {
        if(mAdObject != adObj){//如果更换了广告对象，需要重新绑定
            mAdView = adView;
            mContext = context;
            mAdWidth = adWidth;
            mAdObject = adObj;
            mWXComponent = wxComponent;
            mAdpid = adItem.getAdpid();
            mDclouAdpid = adItem.getDcloudAdpid();
            adEntry=adItem;
            // Old children are cleared before rendering so that only the new ad's view is present
            // when onAdRenderSuccess adds it. If adObj is not an ExpressResponse, the fields still
            // change but the view stays empty.
            adView.removeAllViews();
            if(mAdObject instanceof ExpressResponse){
                ExpressResponse expressResponse = (ExpressResponse)mAdObject;
                expressResponse.setAdDislikeListener(this);
                expressResponse.setInteractionListener(this);
                expressResponse.render();
            }
        }
        // Passing the same ad object again changes nothing, and its listeners stay registered.
        return this;
    }

    private void commitData(int eventType) {
        // Reporting runs on a pool thread. The ad's entry and ids are taken here, on the UI thread,
        // so a rebind before the task runs does not change what is reported.
        final IAdEntry entry = adEntry;
        final String adpid = mAdpid, dcloudAdpid = mDclouAdpid;
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String appId = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "appid");
                String adId = SP.getBundleData("_adio.dcloud.feature.ad.dcloud.ADHandler", "adid");
                HashMap<String, Object> ext =new HashMap<String, Object>();
                // The ext key is added only when an entry exists and its ext is non-empty.
                // Otherwise an empty map is sent.
                if(entry!=null && !PdrUtil.isEmpty(entry.getExt())){
                    ext.put("ext",entry.getExt());
                }
                // Unlike the captured ids, mContext is read when the task runs.
                TestUtil.PointTime.commitTid(mContext, appId, "78",
                        adId, eventType, BDAdInitManager.getInstance().getAppKey(),adpid,dcloudAdpid,ext);
            }
        });
    }

    @Override
    public float getTopHeight(Context context, Object adObj) {
        // All the height getters return 0. The real height comes only from onAdRenderSuccess.
        return 0;
    }

    @Override
    public float getContentHeight(Context context, Object adObj, int widthInPixels) {
        return 0;
    }

    @Override
    public float getBottomHeight(Context context) {
        return 0;
    }

    @Override
    public float getTotalHeight(Context context, Object adObj, int widthInPixels) {
        return 0;
    }

    @Override
    public void onAdClick() {
        // A click reports event type 41 and fires "adclicked" only when a component is bound.
        commitData(41);
        if(mWXComponent!=null)
            mWXComponent.fireEvent("adclicked");
    }

    @Override
    public void onAdUnionClick() {

    }

    @Override
    public void onAdExposed() {
        // An exposure only reports event type 40 and fires no Weex event.
        commitData(40);
    }

    @Override
    public void onAdRenderSuccess(View pView, float pWidth, float pHeight) {
        mAdView.addView(pView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // The SDK height is in dp and is converted to pixels. For example, 100 dp at a density of
        // 2 gives about 200 px.
        int height = DensityUtils.dp2px(mAdView.getContext(), pHeight);
        if(mWXComponent instanceof DCWXAd){
            ((DCWXAd)mWXComponent).fireHeight(height);
        }
        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(),mWXComponent.getRef(),height);
    }

    @Override
    public void onAdRenderFail(View pView, String s, int i) {

    }

    @Override
    public void onDislikeWindowShow() {

    }

    @Override
    public void onDislikeWindowClose() {

    }

    @Override
    public void onDislikeItemClick() {
        // Dislike undoes the render path: the view is removed, height 0 is sent to the component
        // and the bridge, then the listener is called with an empty string.
        mAdView.removeAllViews();
        if(mWXComponent instanceof DCWXAd){
            ((DCWXAd)mWXComponent).fireHeight(0);
        }
        WXBridgeManager.getInstance().setStyleHeight(mWXComponent.getInstanceId(),mWXComponent.getRef(), 0);
        if(mAdView.mOnDislikeListener!=null){
            mAdView.mOnDislikeListener.onDislike("");
        }
    }
}
