/*
 * Base for one provider's reward-style ad, which is loaded with a RewardResultListener, then shown
 * and destroyed.
 */
package io.dcloud.feature.ad;

import org.json.JSONObject;

public abstract class IRewardModule {
    protected String AD_TAG = "";
    protected long loadTotalTime = 0;
    protected int adStatus  =  -1;
    public abstract void loadReward(String mAdpid, String adpid, JSONObject options, IADBaseModule.RewardResultListener callback);

    /**
     * 广告的返回值，在数据上报时用到
     */
    public JSONObject getResult(){
        // Subclasses override this; VideoAdRequest adds whatever it returns to its report array.
        return null;
    }
    public abstract void showReward();

    public abstract void destroyReward();
}
