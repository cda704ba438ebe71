// Stand-in for the hybrid-app host's splash ad handler base (a plug-in of the host's splash
// manager): the request state (0 loading, 1 loaded, otherwise failed) and the listeners told
// when a request ends.
package io.dcloud.feature.gg.dcloud;

import android.content.Context;
import android.view.View;

import io.dcloud.common.DHInterface.ICallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ADBaseHandler {

    /** Told once when a pending request ends. */
    public interface OnAdsRequestListener {
        void success(ADBaseHandler handler);

        void fail(ADBaseHandler handler);
    }

    public static final int STATUS_IDLE = -1;
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_LOADED = 1;
    public static final int STATUS_FAILED = 2;

    /** The provider of this handler ("gdt", "ks" ...); its slot in the splash config. */
    public String AD_TAD = "";
    protected Context mContext;

    private int mRequestStatus = STATUS_IDLE;
    private int mErrorCode = 0;
    private String mErrorMsg = null;
    private final List<OnAdsRequestListener> mListeners = new ArrayList<>();

    public void onCreate(Context context) {
        mContext = context;
    }

    /** The uniad adpid of the splash and this provider's slot id. */
    public void setAdData(String adpid, String slotId) {
    }

    /** The splash view of a loaded ad, told to call callBack when it has finished. */
    public abstract View onCreateSplash(Context context, String appid, ICallBack callBack);

    /** The app is ready to leave the splash; true when the handler closes it itself. */
    public boolean onSplashClose(View view) {
        return false;
    }

    public void onBack() {
    }

    /** Starts a new request: the state is reset. */
    public void pullAds(Context context) {
        mContext = context;
        mRequestStatus = STATUS_IDLE;
        mErrorCode = 0;
        mErrorMsg = null;
    }

    /** Pulls and tells the listener at once when the request ended, or when it ends. */
    public void pullAds(Context context, String adpid, OnAdsRequestListener listener) {
        onCreate(context);
        pullAds(context);
        switch (getAdRequestStatus()) {
            case STATUS_LOADING:
                addRequestListener(listener);
                break;
            case STATUS_LOADED:
                listener.success(this);
                break;
            default:
                listener.fail(this);
                break;
        }
    }

    public int getAdRequestStatus() {
        return mRequestStatus;
    }

    public void startLoadAds() {
        mRequestStatus = STATUS_LOADING;
    }

    /** The request is no longer loading; execSuccess / execFail give its outcome. */
    public void endLoadAds() {
        if (mRequestStatus == STATUS_LOADING) {
            mRequestStatus = STATUS_IDLE;
        }
    }

    public void addRequestListener(OnAdsRequestListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                mListeners.add(listener);
            }
        }
    }

    public void execSuccess() {
        mRequestStatus = STATUS_LOADED;
        for (OnAdsRequestListener listener : takeListeners()) {
            listener.success(this);
        }
    }

    public void execFail(int code, String msg) {
        mRequestStatus = STATUS_FAILED;
        mErrorCode = code;
        mErrorMsg = msg;
        for (OnAdsRequestListener listener : takeListeners()) {
            listener.fail(this);
        }
    }

    private List<OnAdsRequestListener> takeListeners() {
        synchronized (mListeners) {
            List<OnAdsRequestListener> copy = new ArrayList<>(mListeners);
            mListeners.clear();
            return copy;
        }
    }

    /** {"ret":1} when loaded; {"ret":0,"code":..,"errMsg":..} after a failure. */
    public JSONObject getResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("provider", AD_TAD);
            if (mRequestStatus == STATUS_LOADED) {
                result.put("ret", 1);
            } else {
                result.put("ret", 0);
                if (mRequestStatus == STATUS_FAILED) {
                    result.put("code", mErrorCode);
                    result.put("errMsg", mErrorMsg == null ? "" : mErrorMsg);
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }
}
